/*
 * Saves the list of known lamps in a private preferences file as MAC and name pairs stored under
 * indexed keys plus a count. The list is rebuilt with display names taken from the slot aliases in
 * SharedSetItemPrefrernces. addItem and deleteItem read the whole list, change it, and write all
 * of it back through setArray. That means any alias names applied while reading are saved as the
 * device names.
 */
package com.pelmefen.kevin.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.params.BaseDevice;
import com.pelmefen.kevin.params.SetItem;

import java.util.ArrayList;
import java.util.List;

public class SharedArrayPrefernces {

    private static final String XMLARRAY = "_pelmefen_lamp_array";
    private static final String SIZE = "size_";
    private static final String MAC = "macAddress_";
    private static final String NAME = "name_";
    /**
     * Returned as the MAC when an indexed key is missing.
     */
    private static final String DefaultData = "noData";
    private static final String NUMBER = "number_";

    private SharedPreferences sp = null;
    private Context context;

    public SharedArrayPrefernces(Context context) {

        this.context = context;

        sp = context.getSharedPreferences(XMLARRAY, Context.MODE_PRIVATE);

    }
    //set array to shared
    public boolean setArray(ArrayList<BaseDevice> arraySource) {

        final SharedPreferences.Editor edit = sp.edit();
        // Clearing first drops every key from the previous save. Without it, saving 2 devices over
        // 3 would leave name_2 and macAddress_2 behind.
        edit.clear();

        int size = arraySource.size();

        // getArray reads this count to know how many indexes to load. When it is missing, the
        // count is 0 and the list comes back empty.
        edit.putInt(SIZE, size);

        for (int i = 0; i < size; i++) {
            BaseDevice item = arraySource.get(i);

            edit.putString(NAME + i, item.deviceName);
            edit.putString(MAC + i, item.deviceMac);
        }

        // commit writes synchronously and reports whether the save succeeded.
        return edit.commit();

    }

    //get array from shared
    public ArrayList<BaseDevice> getArray() {

        // Aliases are reloaded from the slot file on every call.
        SharedSetItemPrefrernces itemShared = new SharedSetItemPrefrernces(context);

        List<SetItem> alias = itemShared.getArray();

        ArrayList<BaseDevice> arraySource = new ArrayList<BaseDevice>();

        int lampSize = sp.getInt(SIZE, 0);

        for (int j = 0; j < lampSize; j++) {

            BaseDevice device = new BaseDevice();

            device.deviceMac = (sp.getString(MAC + j, DefaultData));

            device.deviceName = sp.getString(NAME + j, context.getResources().getString(R.string.noname));
            // Every alias is checked, so when several slots hold the same address, the last one
            // wins. Example: slots named A and B both bound to this MAC give the name B.
            for (int i =0 ;i<alias.size();i++){
               String macTmp = alias.get(i).address;
                if (macTmp != null){
                    if(macTmp.equals(device.deviceMac)){
                        device.deviceName = alias.get(i).name;
                    }
                }
            }

            arraySource.add(device);
        }

        return arraySource;

    }


    /**
     * Matches by MAC and removes the first hit. If no entry matches, nothing is removed.
     */
    public void deleteItem(BaseDevice device){

        ArrayList<BaseDevice> array = getArray();

        // The counter stops at the first match. With no match it ends equal to array.size(), which
        // the check below uses to skip removal. Example: devices {m1, m2, m3} and target m2 give
        // position 1.
        int deletePosition = 0;

        for(BaseDevice tmpDevice : array)
        {
            if(tmpDevice.deviceMac.equals(device.deviceMac)){

                break;
            }

            deletePosition++;
        }


        if (deletePosition < array.size())
            array.remove(deletePosition);
        // The list is saved even when nothing was removed.
        setArray(array);

    }


    public void addItem(BaseDevice device){

        ArrayList<BaseDevice> array = getArray();

        for(BaseDevice tmpDevice : array){

            // A MAC already in the list means no write at all, so the stored name is not updated.
            if(tmpDevice.deviceMac.equals(device.deviceMac)){

                return;
            }

        }

        array.add(device);

        setArray(array);

    }

}

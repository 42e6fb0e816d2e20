/*
 * Saves lamp slots, each with a name, a bound address and its index, in its own preferences file,
 * and copies slot names onto the matching devices held by SharedArrayPrefernces. The no-argument
 * setItemArray seeds four slots named from lamp1 to lamp4 with no address. addItemAddress binds an
 * address to a slot by position and saves the list again. The two stores read each other: saving
 * here loads and rewrites the device list, and SharedArrayPrefernces.getArray loads these slots to
 * apply aliases.
 */
package com.pelmefen.kevin.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.params.BaseDevice;
import com.pelmefen.kevin.params.SetItem;

import java.util.ArrayList;

public class SharedSetItemPrefrernces {

    private static final String setItemXml = "_pelmefen_setitem_array";
    private static final String Size = "size_";
    private static final String Name = "name_";
    private static final String ADDRESS = "address_";
    private static final String DefaultData = "noData";
    private static final String NUMBER = "number_";

    private SharedPreferences sp = null;

    private Context context;
    /**
     * Used only by the no-argument setItemArray, which appends to it on each call.
     */
    private ArrayList<SetItem> arraySource = new ArrayList<SetItem>();

    public SharedSetItemPrefrernces(Context context){

        this.context = context;
        sp = this.context.getSharedPreferences(setItemXml, Context.MODE_PRIVATE);

    }

    public boolean setItemArray(){

        // Seeded slots have a null address. putString with null removes that key, so reading it
        // back gives the no_data string.
        arraySource.add(getItem(context.getResources().getString(R.string.lamp1)));
        arraySource.add(getItem(context.getResources().getString(R.string.lamp2)));
        arraySource.add(getItem(context.getResources().getString(R.string.lamp3)));
        arraySource.add(getItem(context.getResources().getString(R.string.lamp4)));

        return setItemArray(arraySource);
    }

    private SetItem getItem(String name){
        SetItem item = new SetItem();
        item.name = name;
        return item;
    }


    public boolean setItemArray(ArrayList<SetItem> arraySource) {

        final SharedPreferences.Editor edit = sp.edit();
        edit.clear();

        int size = arraySource.size();

        edit.putInt(Size, size);

        SharedArrayPrefernces shared = new SharedArrayPrefernces(context);
        ArrayList<BaseDevice> arrayDevice = shared.getArray();

        for (int i = 0; i < size; i++) {
            SetItem item = arraySource.get(i);

            // The stored number always equals the slot's position in the list passed in.
            edit.putInt(NUMBER + i, i);

            edit.putString(Name + i, item.name);

            edit.putString(ADDRESS + i, item.address);



            for(int j=0;j<arrayDevice.size();j++){

                // Slots with a null address are skipped. Each match copies the slot name onto the
                // device and saves the whole device list again right away, once for every match.
                if(item.address !=null && item.address.equals(arrayDevice.get(j).deviceMac)){
                    Log.e("pelmefen","11111111111111111  ble name : "+ item.name + "   address : "+item.address);

                    arrayDevice.get(j).deviceName = item.name;
                    shared.setArray(arrayDevice);
                }

            }


        }

        return edit.commit();

    }

    public ArrayList<SetItem> getArray() {

        ArrayList<SetItem> arraySource = new ArrayList<SetItem>();

        int lampSize = sp.getInt(Size, 0);


        for (int j = 0; j < lampSize; j++) {

            SetItem item = new SetItem();
            item.name = (sp.getString(Name + j, context.getResources().getString(R.string.unbound)));
            item.numberID = sp.getInt(NUMBER + j, 0);
            // An unbound slot comes back with the no_data text instead of null.
            item.address = sp.getString(ADDRESS + j, context.getResources().getString(R.string.no_data));

            arraySource.add(item);
        }

        return arraySource;

    }

    public String getLampName(int i){
        String name = null;
        // Returns null when no slots are saved. Otherwise i must be a valid slot position.
        if(!getArray().isEmpty()){

            name = getArray().get(i).name;
        }

        return name;
    }


    public boolean addItemAddress(int index,String address){

        boolean flag=false;

        ArrayList<SetItem> arraySource = getArray();
        // With no saved slots, nothing is written and false is returned. Otherwise index must be
        // an existing slot, and the result is the commit outcome of setItemArray.
        if(!arraySource.isEmpty()){
            arraySource.get(index).address = address;

            flag = setItemArray(arraySource);
        }


        return flag;

    }



}

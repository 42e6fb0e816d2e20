/*
 * Stores two app settings in its own private preferences file: the chosen background drawable id
 * and a first-use flag.
 */
package com.pelmefen.kevin.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmefen.kevin.ledcontrol.R;

public class SharedDataPrefernces {

    private static final String XMLARRAY = "_pelmefen_data_array";
    private static final String BACKGROUND = "backGround_";
    private static final String DefaultData = "noData";
    private static final String FIRST_USE = "first+use_";

    private SharedPreferences sp = null;

    private Context context;

    public SharedDataPrefernces(Context context){

        this.context = context;

        sp = context.getSharedPreferences(XMLARRAY, Context.MODE_PRIVATE);

    }

    public boolean setBackground(int background){

        SharedPreferences.Editor editor=sp.edit();

        // Saved as a resource id. When nothing has been saved, getBackground falls back to
        // R.drawable.bg7.
        editor.putInt(BACKGROUND, background);

        return editor.commit();
    }

    public int getBackground(){
        return sp.getInt(BACKGROUND,R.drawable.bg7);
    }


    /**
     * The flag is only ever written as false. getFirstUSE returns true until this commit succeeds.
     */
    public boolean setFirstUSE(){

        SharedPreferences.Editor editor=sp.edit();

        editor.putBoolean(FIRST_USE, false);

        return editor.commit();
    }

    public boolean getFirstUSE(){
        return sp.getBoolean(FIRST_USE, true);
    }



}

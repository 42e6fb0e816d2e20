/*
 * Lets the user rename lamps. It loads the stored SetItem list, falls back to four default names
 * when that list is empty, and inflates one EditText row per item. Each row's WatchListener writes
 * the typed text into the SetItem at its position through changeEdit. The list is written back
 * only in the navigation back button's handler, so edits reach storage only when the screen is
 * left that way.
 */
package com.pelmefen.kevin.ledcontrol;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelmefen.kevin.params.SetItem;
import com.pelmefen.kevin.tools.SharedSetItemPrefrernces;

import java.util.ArrayList;

public class UpdateNameActivity extends BaseActivity{
    private ArrayList<SetItem> arraySource=null;
    private LinearLayout parentLayout=null;
    private LinearLayout updateLinear=null;
    private SharedSetItemPrefrernces shared=null;

    @Override
    protected void initNavigation() {
        super.initNavigation();
        title.setText(R.string.setLampName);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(R.string.back);
        leftBtn.setBackgroundResource(R.drawable.detail_navigation_back_item_click);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the whole list, including default names that were never edited.
                shared.setItemArray(arraySource);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_name_activity);
        // Must exist before initView reads the stored list and before the back handler writes it.
        shared=new SharedSetItemPrefrernces(this);
        initNavigation();
        parentLayout=(LinearLayout)findViewById(R.id.parentLayout);
        parentLayout.setBackground(app.getBackground());
        // Must be found before initView adds a row to it for each item.
        updateLinear=(LinearLayout)findViewById(R.id.update_name_View);
        initView();
    }

    private void initView(){
        arraySource=shared.getArray();
        // Defaults are only added in memory; they are stored only when back is pressed.
        if(arraySource.isEmpty()) {
            arraySource.add(getItem(getResources().getString(R.string.lamp1)));
            arraySource.add(getItem(getResources().getString(R.string.lamp2)));
            arraySource.add(getItem(getResources().getString(R.string.lamp3)));
            arraySource.add(getItem(getResources().getString(R.string.lamp4)));
        }
        // The counter matches each row to its list index. For example, the third row gets position
        // 2, and typing Desk sets arraySource.get(2).name to Desk.
        int position=0;
        for(SetItem item:arraySource){
            itemView(item,position);
            position++;
        }
    }

    private SetItem getItem(String name){
        SetItem item=new SetItem();
        item.name=name;
        return item;
    }

    private void itemView(SetItem item,int position){
        // Inflated with a null root, so layout params on the row's root element are not applied
        // before addView.
        View convertView= LayoutInflater.from(this).inflate(R.layout.set_list_name_item, null);
        EditText edit=(EditText)convertView.findViewById(R.id.setitem_edit);
        // The current name is a hint, not text, so the field starts empty, and erasing all typed
        // text stores an empty name.
        edit.setHint(item.name);
        edit.addTextChangedListener(new WatchListener(position));
        updateLinear.addView(convertView);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    public void changeEdit(String s,int position){
        arraySource.get(position).name=s;
    }

    /**
     * Keeps the row's position fixed at creation, and only afterTextChanged acts, once per edit,
     * with the full current text.
     */
    private class WatchListener implements TextWatcher {
        private int position;
        public WatchListener(int position){this.position=position;}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
                changeEdit(s.toString(),position);
        }
    }
}

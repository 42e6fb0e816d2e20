/*
 * Shows the stored devices from SharedArrayPrefernces in a ListView through UnbingAdapter. When
 * the adapter reports an unbind for a device, that device is removed from app.manager's connected
 * list. sharedArray must be created in onCreate before initView, because initView reads it.
 * Tapping a row only logs its position.
 */
package com.pelmefen.kevin.ledcontrol;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelmefen.kevin.kadapter.UnbingAdapter;
import com.pelmefen.kevin.params.BaseDevice;
import com.pelmefen.kevin.tools.SharedArrayPrefernces;

import java.util.ArrayList;

public class UnbingLmapActivity extends BaseActivity implements UnbingAdapter.UnbingAdapterListener{
    private LinearLayout parentLayout=null;
    private ListView list=null;
    private ArrayList<BaseDevice> arraySource=null;
    private UnbingAdapter adapter=null;
    private SharedArrayPrefernces sharedArray=null;

    /**
     * Only logs the tapped position; unbinding comes through the adapter's listener instead.
     */
    private AdapterView.OnItemClickListener listItemClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("pelmefen", "-----------------  unbing item : " + position);
        }
    };

    @Override
    protected void initNavigation() {
        super.initNavigation();
        title.setText(R.string.setunbingLamp);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(R.string.back);
        leftBtn.setBackgroundResource(R.drawable.detail_navigation_back_item_click);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        parentLayout=(LinearLayout)findViewById(R.id.parentLayout);
        parentLayout.setBackground(app.getBackground());
        list=(ListView)findViewById(R.id.list);
        // A transparent cache hint, a clear selector and zero-height dividers let the app
        // background show through the list.
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setSelector(R.color.clear);
        list.setDividerHeight(0);
        list.setOnItemClickListener(listItemClick);

        arraySource=new ArrayList<BaseDevice>();
        initLmapItems();
        // The adapter works on this list, which is filled from the saved array each time the
        // screen is created.
        arraySource.addAll(sharedArray.getArray());
        adapter=new UnbingAdapter(this,arraySource);
        adapter.setUnbingListener(this);
        list.setAdapter(adapter);
    }

    private void initLmapItems(){
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView, because initView calls sharedArray.getArray.
        sharedArray=new SharedArrayPrefernces(this);
        setContentView(R.layout.unbing_activity);
        initNavigation();
        initView();
    }



    @Override
    public void unbingLampListener(BaseDevice device) {
       // This method changes only the manager's connected list and leaves arraySource and
       // sharedArray untouched.
       app.manager.removeConnectedDeviceArray(device);
    }
}

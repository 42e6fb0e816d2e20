/*
 * Lets the user set a lamp's on and off timers and send them to that lamp. Two SetupTimeItem rows
 * collect hour, minute, fade and an enabled flag, one row for switching on and one for switching
 * off. Save packs the values into an eight-byte block through TimerOnOff and sends it with
 * LampDevice.sendOnOffTime. The lamp is found in onCreate by matching the MAC from the intent
 * against app.manager's connected devices. If nothing matches, saving only shows a toast.
 * onReceive only logs incoming data.
 */
package com.pelmefen.kevin.ledcontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmefen.keivn.app.BLEApp;
import com.pelmefen.kevin.kview.SetupTimeItem;
import com.pelmefen.kevin.params.BLEDevice;
import com.pelmefen.kevin.params.LampDevice;
import com.pelmefen.kevin.service.BLEService;
import com.pelmefen.kevin.tools.Tools;

public class SetUpTimeActivity extends BaseActivity implements BLEDevice.BLEBroadcastReceiver{
    private LampDevice lampDevice=null;
    private LinearLayout layout;
    private LinearLayout parentLayout;
    private SetupTimeItem itemONLayout;
    private SetupTimeItem itemOFFLayout;
    @Override
    protected void initNavigation() {
        super.initNavigation();
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setPadding(10, 0, 10, 0);
        rightBtn.setVisibility(View.VISIBLE);
        title.setText(R.string.setuptime);
        leftBtn.setBackgroundResource(R.drawable.detail_navigation_back_item_click);
        leftBtn.setText(R.string.back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtn.setBackgroundResource(R.drawable.detail_navigation_right_item_click);
        rightBtn.setText(R.string.save);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save is the only path that builds and sends the timer block.
                sendTimeOnOff();
            }
        });
    }

    private void initView(){
        layout=(LinearLayout)findViewById(R.id.setup_timeLayout);
        parentLayout=(LinearLayout)findViewById(R.id.setup_parentLayout);
        parentLayout.setBackground(app.getBackground());
        // Their getters feed TimerOnOff below.
        itemONLayout=new SetupTimeItem(this,parentLayout,SetupTimeItem.ON_TIME);
        itemOFFLayout=new SetupTimeItem(this,parentLayout,SetupTimeItem.OFF_TIME);
        itemOFFLayout.setNODingShi();
        itemONLayout.setNODingShi();
        layout.addView(itemONLayout);
        layout.addView(itemOFFLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_time_acticity);
        initNavigation();
        initView();
        // The MAC of the lamp to configure, passed by the screen that opened this one.
        String lampMac=getIntent().getStringExtra(BLEApp.CONTROLLER_LAMP_MAC);
        // The loop does not break, so if several connected devices share the address, the last one
        // wins. The match is cast to LampDevice, so the MAC must belong to a lamp.
        for(BLEDevice ble:app.manager.getConnectedArray()){
            if(ble.device.getAddress().equals(lampMac)){
                lampDevice=(LampDevice)ble;
            }
        }
    }

    /**
     * Rebuilt on every save, so it holds only the values from the latest Save tap.
     */
    private TimerOnOff timerOnOff=null;
    /**
     * Saving needs at least one of the two timers enabled and the lamp among the connected ones.
     * Otherwise a toast is shown and the screen stays open. On success the block is sent and the
     * screen closes.
     */
    private void sendTimeOnOff(){
        // The block is filled before validation, but it is sent only in the last branch.
        timerOnOff=new TimerOnOff();
        timerOnOff.enabel_timeOn=itemONLayout.getIsTiming();
        timerOnOff.hour_on=itemONLayout.getTimeHour();
        timerOnOff.minute_on=itemONLayout.getTimeMinute();
        timerOnOff.fade_in=itemONLayout.getFade();
        timerOnOff.enabel_timeOff=itemOFFLayout.getIsTiming();
        timerOnOff.hour_off=itemOFFLayout.getTimeHour();
        timerOnOff.minute_off=itemOFFLayout.getTimeMinute();
        timerOnOff.fade_out=itemOFFLayout.getFade();
        if(!itemONLayout.getIsTiming()&&!itemOFFLayout.getIsTiming()){
            Toast.makeText(this,R.string.dialogSetTime,3).show();
        }else if(lampDevice==null){
            Toast.makeText(this,R.string.disconnect,3).show();
        }else{
            // Sends all eight bytes, including the disabled timer's hour, minute and fade, which
            // are sent along with its 0x00 flag.
            lampDevice.sendOnOffTime(timerOnOff.getTime());
            finish();
        }
    }
    @Override
    public void onReceive(Context context, Intent intent,String mac,String uuid) {
        final String action = intent.getAction();
        if(BLEService.ACTION_DATA_AVAILABLE.equals(action)) {
            // A substring test, so any characteristic uuid that contains "ffb4" matches.
            if(uuid.contains("ffb4")){
             byte[] tmpByte=intent.getByteArrayExtra(BLEService.EXTRA_DATA);
                Log.d("pelmefen","333333 timeOnOff   :  "+Tools.byte2Hex(tmpByte));
            }
        }
    }


    /**
     * An inner class that holds one timer pair; the fields are written directly by sendTimeOnOff.
     */
    public class TimerOnOff{
        boolean enabel_timeOn;
        byte hour_on;
        byte minute_on;
        byte fade_in;
        boolean enabel_timeOff;
        byte hour_off;
        byte minute_off;
        byte fade_out;
        // Layout: [onEnabled, onHour, onMinute, fadeIn, offEnabled, offHour, offMinute, fadeOut]
        public byte[] getTime(){
            byte[] time=new byte[8];
            // For example, on enabled at 7:30 with fade 5 and off disabled at 22:00 with fade 10
            // gives 01 07 1E 05 00 16 00 0A.
            if(enabel_timeOn){
                time[0]=0x01;
            }else {
                time[0]=0x00;
            }
            time[1]=hour_on;
            time[2]=minute_on;
            time[3]=fade_in;
            if(enabel_timeOff){
                time[4]=0x01;
            }else {
                time[4]=0x00;
            }
            time[5]=hour_off;
            time[6]=minute_off;
            time[7]=fade_out;
            Log.d("pelmefen","7777777  timeOnOff : "+Tools.byte2Hex(time));
            return time;
        }
    }

}

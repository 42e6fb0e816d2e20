/*
 * Controls the connected lamp whose address arrives in the intent. A colour picked on the
 * ImageRGBView disk goes both to the lamp and to the ring view. The on/off button flips onOffState
 * and writes either the colour or black. The clock button passes the same address on to
 * SetUpTimeActivity. lampColor() decides both what the ring shows and what finish() returns, so
 * both read gray while the lamp is off.
 */
package com.pelmefen.kevin.ledcontrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmefen.keivn.app.BLEApp;
import com.pelmefen.kevin.kview.ImageRGBView;
import com.pelmefen.kevin.kview.LampImageView2;
import com.pelmefen.kevin.params.BLEDevice;
import com.pelmefen.kevin.params.LampDevice;

/**
 * Controls one lamp: a touch on the colour disk colours it, the on/off button switches it and the
 * clock button opens its timer. The result carries the lamp's colour (gray when off) and its mac.
 */
public class LampControllerActivity extends BaseActivity implements ImageRGBView.ImageRGBDelegate {
    private LampDevice lampDevice = null;
    private String lampMac = null;
    private LinearLayout parentLayout = null;
    private LampImageView2 baiquanView = null;

    @Override
    protected void initNavigation() {
        super.initNavigation();
        title.setText(R.string.lampController);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lamp_controller_activity);
        initNavigation();
        // This address both selects the lamp here and is handed on unchanged to the timer screen
        // and to the result.
        lampMac = getIntent().getStringExtra(BLEApp.CONTROLLER_LAMP_MAC);
        // Every connected device whose address equals the extra is cast to LampDevice and taken as
        // this lamp.
        for (BLEDevice ble : app.manager.getConnectedArray()) {
            if (ble.device.getAddress().equals(lampMac)) {
                lampDevice = (LampDevice) ble;
            }
        }
        parentLayout = (LinearLayout) findViewById(R.id.controllerLayoutBg);
        baiquanView = (LampImageView2) findViewById(R.id.baiquanView);
        // Before any touch, the ring shows the lamp's stored colour, or gray when it is off.
        baiquanView.setColor(lampColor());
        ((LinearLayout) findViewById(R.id.rgbLayout)).addView(new ImageRGBView(this, R.drawable.sepan, this));

        findViewById(R.id.lamp_controller_onOFF).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onOFFLamp sets onOffState before writing, so lampColor() on the next line
                // already reflects the new state. Switching off shows gray; switching on shows
                // currentColor, which switching off leaves unchanged.
                lampDevice.onOFFLamp(!lampDevice.onOffState);
                baiquanView.setColor(lampColor());
            }
        });
        findViewById(R.id.lamp_controller_clock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LampControllerActivity.this, SetUpTimeActivity.class);
                intent.putExtra(BLEApp.CONTROLLER_LAMP_MAC, lampMac);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background is read again on every resume, not once in onCreate, so the layout
        // follows whatever app.getBackground() returns each time the screen comes back.
        parentLayout.setBackground(app.getBackground());
    }

    private int lampColor() {
        return lampDevice.onOffState ? lampDevice.currentColor : Color.GRAY;
    }

    /**
     * The disk calls this for each picked colour. sendColor also marks the lamp on, so afterwards
     * both the ring and the finish result use this colour.
     */
    @Override
    public void imageColor(int color) {
        lampDevice.sendColor(color);
        baiquanView.setColor(color);
    }

    /**
     * Every way out, the back button included, hands MainActivity the colour to show.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        // For example, picking green and pressing back returns Color.GREEN under "_color" and the
        // lamp's address under "pelmefen". Switching the lamp off before leaving would return
        // Color.GRAY instead.
        data.putExtra("_color", lampColor());
        data.putExtra("pelmefen", lampMac);
        setResult(RESULT_OK, data);
        super.finish();
    }
}

package com.pelmefen.kevin.params;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.pelmefen.keivn.app.SampleGattAttributes;
import com.pelmefen.kevin.service.BLEService;

/**
 * An RGB lamp: its colour on ffb2 (R, G, B; 0, 0, 0 is off) and its timer block on ffb4.
 */
public class LampDevice extends BLEDevice {

	public int currentColor = Color.WHITE;
	public boolean onOffState = false;
	private int lampType = 0;

	public LampDevice(Context context, BluetoothDevice device) {
		super(context, device);
	}

	public void setLampType(int lampType) {
		this.lampType = lampType;
	}

	/**
	 * On sends currentColor, off sends black.
	 */
	public void onOFFLamp(boolean on) {
		onOffState = on;
		writeValue(SampleGattAttributes.LAMP_COLOR, on ? rgb(currentColor) : new byte[3]);
	}

	/**
	 * Lights the lamp in the colour.
	 */
	public void sendColor(int color) {
		currentColor = color;
		onOffState = true;
		writeValue(SampleGattAttributes.LAMP_COLOR, rgb(color));
	}

	/**
	 * The answer arrives as ACTION_DATA_AVAILABLE and becomes currentColor; 0, 0, 0 is the lamp
	 * switched off, which keeps currentColor for the next "on".
	 */
	public void sendReadCurrentColor() {
		readValue(SampleGattAttributes.LAMP_COLOR);
	}

	public void sendOnOffTime(byte[] time) {
		writeValue(SampleGattAttributes.LAMP_TIMER, time);
	}

	private byte[] rgb(int color) {
		return new byte[] { (byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color) };
	}

	@Override
	protected void onBroadcast(String action, Intent intent, String uuid) {
		// a lamp lights up when it connects; a repeated connected event changes nothing
		if (BLEService.ACTION_GATT_CONNECTED.equals(action) && !isConnected()) {
			onOffState = true;
		} else if (BLEService.ACTION_DATA_AVAILABLE.equals(action)
				&& SampleGattAttributes.LAMP_COLOR.equals(uuid)) {
			byte[] data = intent.getByteArrayExtra(BLEService.EXTRA_DATA);
			if (data.length == 3 && (data[0] | data[1] | data[2]) == 0) {
				onOffState = false;
			} else if (data.length == 3) {
				currentColor = Color.rgb(data[0] & 0xFF, data[1] & 0xFF, data[2] & 0xFF);
			} else if (data.length == 2) {
				currentColor = Color.WHITE;
			}
		}
		super.onBroadcast(action, intent, uuid);
	}
}

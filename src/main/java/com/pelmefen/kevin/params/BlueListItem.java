package com.pelmefen.kevin.params;

import android.bluetooth.BluetoothDevice;

/**
 * One scan result of the lamp list: rssi as a positive magnitude, the encoded advertisement bytes
 * and the decoded lamp type.
 */
public class BlueListItem {
	public BluetoothDevice device;
	public int rssi;
	public byte[] scanRecord;
	public int lampType;
}

package com.pelmefen.keivn.app;

/**
 * GATT uuid strings: the standard heart rate measurement and the lamp's service and
 * characteristics, all 16-bit uuids on the Bluetooth base uuid.
 */
public class SampleGattAttributes {
	public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
	public static final String LAMP_SERVICE = "0000ffb0-0000-1000-8000-00805f9b34fb";
	// R, G, B of the lamp's colour; 0, 0, 0 is off
	public static final String LAMP_COLOR = "0000ffb2-0000-1000-8000-00805f9b34fb";
	// the 8-byte on / off timer block
	public static final String LAMP_TIMER = "0000ffb4-0000-1000-8000-00805f9b34fb";
}

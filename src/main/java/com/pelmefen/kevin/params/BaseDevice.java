package com.pelmefen.kevin.params;

/**
 * A remembered lamp: its address and name.
 */
public class BaseDevice {
	public String deviceMac;
	public String deviceName;
}

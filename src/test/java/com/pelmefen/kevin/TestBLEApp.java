package com.pelmefen.kevin;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.pelmefen.keivn.app.BLEApp;

/**
 * BLEApp on a stand-in phone that has Bluetooth LE, set before BLEApp checks for it.
 */
public class TestBLEApp extends BLEApp {
	@Override
	public void onCreate() {
		shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		super.onCreate();
	}
}

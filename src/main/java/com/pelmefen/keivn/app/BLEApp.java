/*
 * Application subclass that builds one KBLEManage and one SharedDataPrefernces in onCreate, and
 * stores the chosen background as a drawable resource id.
 */
package com.pelmefen.keivn.app;

import android.graphics.drawable.Drawable;

import com.pelmefen.kevin.tools.SharedDataPrefernces;

public class BLEApp extends KApp {
	public static final String CONTROLLER_LAMP_MAC = "PELMEFEN_LAMP_MAC";
	private Drawable background;
	public KBLEManage manager = null;
	private SharedDataPrefernces sharedDataPrefernces = null;
	@Override
	public void onCreate() {
		super.onCreate();
		manager = new KBLEManage(getApplicationContext());
		sharedDataPrefernces = new SharedDataPrefernces(this);
	}
	public Drawable getBackground() {
		// Resolves the stored id on every call, so a setBackground shows on the next read.
		return getResources().getDrawable(sharedDataPrefernces.getBackground());
	}

	public void setBackground(int background) {
		sharedDataPrefernces.setBackground(background);
	}
	
}

/*
 * Base for the app's screens: it hides the window title, keeps the application as BLEApp for
 * subclasses, finds the navigation views when asked, and reports resume and pause to the analytics
 * agent.
 */
package com.pelmefen.kevin.ledcontrol;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelmefen.keivn.app.BLEApp;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	
	protected TextView title=null;
	protected Button leftBtn=null;
	protected Button rightBtn=null;
	protected BLEApp app=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		app= (BLEApp) getApplication();
	}
	
	/**
	 * Call only after setContentView, or these lookups return null.
	 */
	protected void initNavigation()
	{
		leftBtn=(Button) findViewById(R.id.leftBtn);
		title=(TextView) findViewById(R.id.navigateTitle);
		rightBtn= (Button) findViewById(R.id.rightBtn);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.setDebugMode( BuildConfig.DEBUG );
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}
	
}

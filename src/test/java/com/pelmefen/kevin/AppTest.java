/*
 * Robolectric tests of start-up. The launcher opens MainActivity under BLEApp with the home
 * labels, the default background and an LE scan running, and declining the Bluetooth enable
 * request finishes it. A device without BLE support gets a toast at start. A started home screen
 * leads the analytics library to ask for its app key. The first start saves four default lamp
 * slots exactly once, and later starts keep renamed slots. The tests rely on the Phone helpers
 * app(), idle() and startHome().
 */
package com.pelmefen.kevin;

import static com.pelmefen.kevin.Phone.app;
import static com.pelmefen.kevin.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.pelmefen.keivn.app.BLEApp;
import com.pelmefen.kevin.ledcontrol.MainActivity;
import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.params.SetItem;
import com.pelmefen.kevin.tools.SharedDataPrefernces;
import com.pelmefen.kevin.tools.SharedSetItemPrefrernces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherShowsHomeAndDecliningBluetoothFinishes() throws Exception {
		// Resolving the package's launch intent checks that the manifest's launcher entry points
		// at MainActivity.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(app() instanceof BLEApp);
		Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		idle();

		assertEquals("灯列表", text(home, R.id.navigateTitle));
		assertEquals(app().getString(R.string.lamp1), text(home, R.id.drop_itemText1));
		assertEquals(app().getString(R.string.lamp4), text(home, R.id.drop_itemText4));
		assertEquals("设置", text(home, R.id.set_img));
		// getCreatedFromResId reports which drawable resource the flipper's background was built
		// from; here it must be bg7.
		assertEquals(R.drawable.bg7, shadowOf(home.findViewById(R.id.mainFlipper).getBackground()).getCreatedFromResId());
		// A non-empty list of LE scan callbacks on the shadow adapter shows that scanning began
		// during setup.
		assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

		ShadowActivity shadow = shadowOf(home);
		// Home asks for Bluetooth to be switched on with a request for a result; feeding
		// RESULT_CANCELED back through receiveResult must make it finish.
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(home.isFinishing());
	}

	@Test
	@Config(application = BLEApp.class)
	public void phoneWithoutBluetoothLeIsToldSoAtStart() {
		// No activity is built in this test, so the toast must come from starting BLEApp itself,
		// which the Config names as the application.
		assertEquals(app().getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Searches everything logged so far for the app key's name; that log line is the only sign the
	 * test has that the session code ran.
	 */
	private static boolean umengAskedForAppKey() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg != null && item.msg.contains("UMENG_APPKEY")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void resumedScreenStartsAnAnalyticsSession() throws InterruptedException {
		Phone.startHome();
		// Umeng starts the session on its own thread, where it reads the app key from the manifest
		for (int i = 0; i < 50 && !umengAskedForAppKey(); i++) {
			Thread.sleep(100);
		}
		// After up to 50 waits of 100 ms, about five seconds in all, the key must have been asked
		// for.
		assertTrue(umengAskedForAppKey());
	}

	@Test
	public void firstUseWritesDefaultSlotsOnceAndLaterStartsKeepNames() {
		Phone.startHome();
		SharedSetItemPrefrernces slots = new SharedSetItemPrefrernces(app());
		ArrayList<SetItem> items = slots.getArray();
		assertEquals(4, items.size());
		assertEquals(app().getString(R.string.lamp2), items.get(1).name);
		// The first-use flag is cleared after the first start, and that is what keeps the defaults
		// from being written again.
		assertFalse(new SharedDataPrefernces(app()).getFirstUSE());

		// The renamed second slot is saved back before home is built a second time.
		items.get(1).name = "客厅";
		slots.setItemArray(items);
		// The second start must still hold four slots and show the saved name in slot two, which
		// proves the defaults were neither appended nor written over it.
		Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(4, slots.getArray().size());
		assertEquals("客厅", text(again, R.id.drop_itemText2));
	}
}

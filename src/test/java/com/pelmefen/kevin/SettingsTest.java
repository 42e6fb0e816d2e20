/*
 * Robolectric tests of the settings tab and the screens its rows open: renaming and unbinding
 * lamps, choosing a background, the guide pages and the feedback row, plus the slot store behind
 * them. openRow clicks a row and returns the intent it started; the test then builds that activity
 * itself. Results are checked through a newly built home screen, the lamp page, the manager and
 * the preference stores.
 */
package com.pelmefen.kevin;

import static com.pelmefen.kevin.Phone.advert;
import static com.pelmefen.kevin.Phone.app;
import static com.pelmefen.kevin.Phone.connect;
import static com.pelmefen.kevin.Phone.idle;
import static com.pelmefen.kevin.Phone.lamp;
import static com.pelmefen.kevin.Phone.later;
import static com.pelmefen.kevin.Phone.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelmefen.keivn.app.BLEApp;
import com.pelmefen.kevin.kview.LampHome;
import com.pelmefen.kevin.kview.ScrollFliperView;
import com.pelmefen.kevin.ledcontrol.MainActivity;
import com.pelmefen.kevin.ledcontrol.OperateActivity;
import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.ledcontrol.SetBackground;
import com.pelmefen.kevin.ledcontrol.UnbingLmapActivity;
import com.pelmefen.kevin.ledcontrol.UpdateNameActivity;
import com.pelmefen.kevin.params.BaseDevice;
import com.pelmefen.kevin.params.SetItem;
import com.pelmefen.kevin.tools.SharedArrayPrefernces;
import com.pelmefen.kevin.tools.SharedDataPrefernces;
import com.pelmefen.kevin.tools.SharedSetItemPrefrernces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static final String MAC1 = "AA:BB:CC:00:00:01";
	private static final String MAC2 = "AA:BB:CC:00:00:02";

	/**
	 * The settings page is child 1 of the main flipper.
	 */
	private static ListView settingsList(MainActivity home) {
		ViewGroup flipper = (ViewGroup) home.findViewById(R.id.mainFlipper);
		return (ListView) flipper.getChildAt(1).findViewById(R.id.list);
	}

	/**
	 * Taps settings row n and returns the screen it starts.
	 */
	private static Intent openRow(MainActivity home, int row) {
		// The row serves as both position and id; getNextStartedActivity consumes the intent and
		// gives null when the row started nothing.
		ListView list = settingsList(home);
		list.performItemClick(null, row, row);
		return shadowOf(home).getNextStartedActivity();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void secondTabShowsSixSettingsRows() {
		// The set tab shows child 1 with six rows, the last holding "1.0"; the home tab returns to
		// child 0.
		MainActivity home = Phone.startHome();
		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.mainFlipper);
		home.findViewById(R.id.set_img).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		ListView list = settingsList(home);
		assertEquals(6, list.getCount());
		assertEquals(app().getString(R.string.setLampName), text(list.getAdapter().getView(0, null, list), R.id.setitem_name));
		assertEquals(app().getString(R.string.feedback), text(list.getAdapter().getView(4, null, list), R.id.setitem_name));
		assertEquals("1.0", text(list.getAdapter().getView(5, null, list), R.id.setitem_name));
		home.findViewById(R.id.home_img).performClick();
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void renamedLampsShowOnTheHomeSlots() {
		MainActivity home = Phone.startHome();
		// One editable row per slot; names go into the first and third, and leftBtn saves them and
		// finishes.
		UpdateNameActivity rename = Robolectric.buildActivity(UpdateNameActivity.class, openRow(home, 0)).setup().get();
		ViewGroup rows = (ViewGroup) rename.findViewById(R.id.update_name_View);
		assertEquals(4, rows.getChildCount());
		((EditText) rows.getChildAt(0).findViewById(R.id.setitem_edit)).setText("卧室");
		((EditText) rows.getChildAt(2).findViewById(R.id.setitem_edit)).setText("书房");
		rename.findViewById(R.id.leftBtn).performClick();
		assertTrue(rename.isFinishing());

		// A fresh home screen shows the typed names, and the untouched second slot keeps the lamp2
		// default.
		View again = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
		assertEquals("卧室", text(again, R.id.drop_itemText1));
		assertEquals(app().getString(R.string.lamp2), text(again, R.id.drop_itemText2));
		assertEquals("书房", text(again, R.id.drop_itemText3));
	}

	@Test
	public void unbindForgetsDisconnectsAndFreesTheSlot() {
		MainActivity home = Phone.startHome();
		// Child 0 of the main flipper is the lamp page whose slots are checked after the unbind.
		LampHome lamps = (LampHome) ((ViewGroup) home.findViewById(R.id.mainFlipper)).getChildAt(0);
		String[] macs = { MAC1, MAC2 };
		for (int i = 0; i < 2; i++) {
			// Each tap opens a new popup listing only the lamp just reported, so row 0 picks it.
			home.findViewById(i == 0 ? R.id.lamp_relative1 : R.id.lamp_relative2).performClick();
			scan(lamp(macs[i], "Lamp " + i), 60, advert(1));
			ListView pop = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
			pop.performItemClick(null, 0, 0);
			connect(lamp(macs[i], "Lamp " + i), (byte) 1, (byte) 2, (byte) 3);
		}
		// The unbind screen opened from row 1 lists both bound lamps.
		UnbingLmapActivity unbind = Robolectric.buildActivity(UnbingLmapActivity.class, openRow(home, 1)).setup().get();
		ListView list = (ListView) unbind.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		// Rows show the slot name, not the address, in unbing_item_mac.
		assertEquals(app().getString(R.string.lamp1), text(list.getAdapter().getView(0, null, list), R.id.unbing_item_mac));

		// Deleting row 0 removes MAC1 from the list, the remembered store and the manager, and
		// resets slot 0 to no address, indicator GONE and grey, while MAC2 stays in slot 1.
		list.getAdapter().getView(0, null, list).findViewById(R.id.deleteBtn).performClick();
		assertEquals(1, list.getCount());
		assertEquals(1, new SharedArrayPrefernces(app()).getArray().size());
		assertEquals(MAC2, new SharedArrayPrefernces(app()).getArray().get(0).deviceMac);
		assertEquals(1, ((BLEApp) app()).manager.getConnectedArray().size());
		assertNull(lamps.arrayView.get(0).lampMac);
		assertEquals(View.GONE, lamps.arrayView.get(0).blueLog.getVisibility());
		assertEquals(Color.GRAY, lamps.arrayView.get(0).lampImage.getColor());
		assertEquals(MAC2, lamps.arrayView.get(1).lampMac);
	}

	@Test
	public void unbindingAConnectedLampThatHoldsNoSlotForgetsIt() {
		// remembered, but it never connected, so no slot saved its address
		BaseDevice device = new BaseDevice();
		device.deviceMac = MAC1;
		new SharedArrayPrefernces(app()).addItem(device);
		MainActivity home = Phone.startHome();
		// The scan and three seconds let the manager connect the remembered lamp without any slot
		// tap.
		scan(lamp(MAC1, "Lamp A"), 60, advert(1));
		later(3000);
		assertEquals(1, ((BLEApp) app()).manager.getConnectedArray().size());

		UnbingLmapActivity unbind = Robolectric.buildActivity(UnbingLmapActivity.class, openRow(home, 1)).setup().get();
		ListView list = (ListView) unbind.findViewById(R.id.list);
		// Deleting it clears it from manager and store though it holds no slot.
		list.getAdapter().getView(0, null, list).findViewById(R.id.deleteBtn).performClick();
		assertEquals(0, ((BLEApp) app()).manager.getConnectedArray().size());
		assertEquals(0, new SharedArrayPrefernces(app()).getArray().size());
	}

	@Test
	public void backgroundTileIsPreviewedSavedAndShownEverywhere() {
		MainActivity home = Phone.startHome();
		// Row 2 opens the background screen with ten tiles.
		SetBackground screen = Robolectric.buildActivity(SetBackground.class, openRow(home, 2)).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.grid);
		assertEquals(10, grid.getCount());
		Set<Integer> colours = new HashSet<Integer>();
		// The set size proves the ten tiles differ at pixel (1, 1).
		for (int i = 0; i < 10; i++) {
			BitmapDrawable tile = (BitmapDrawable) ((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.image)).getDrawable();
			colours.add(tile.getBitmap().getPixel(1, 1));
		}
		assertEquals(10, colours.size());

		// Tile 3 previews bg3 on this page, is saved, and new home and guide screens both show it.
		grid.performItemClick(null, 3, 3);
		View page = screen.findViewById(R.id.parentLayout);
		assertEquals(R.drawable.bg3, shadowOf(page.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg3, new SharedDataPrefernces(app()).getBackground());

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.bg3, shadowOf(again.findViewById(R.id.mainFlipper).getBackground()).getCreatedFromResId());
		Activity guide = Robolectric.buildActivity(OperateActivity.class).setup().get();
		assertEquals(R.drawable.bg3, shadowOf(guide.findViewById(R.id.parentLayout).getBackground()).getCreatedFromResId());
	}

	@Test
	public void guideSwipesThroughFivePages() {
		MainActivity home = Phone.startHome();
		Activity guide = Robolectric.buildActivity(OperateActivity.class, openRow(home, 3)).setup().get();
		idle();
		ScrollFliperView fliper = (ScrollFliperView) guide.findViewById(R.id.operateScrollFliper);
		ViewFlipper pages = (ViewFlipper) fliper.findViewById(R.id.viewfliper);
		assertEquals(5, pages.getChildCount());
		// A right-to-left swipe moves forward; two left-to-right swipes from page 1 reach page 4
		// by wrapping past page 0; a two-pixel move changes nothing.
		swipe(fliper, 250, 50);
		assertEquals(1, pages.getDisplayedChild());
		swipe(fliper, 50, 250);
		swipe(fliper, 50, 250);
		assertEquals(4, pages.getDisplayedChild());
		swipe(fliper, 100, 102);
		assertEquals(4, pages.getDisplayedChild());
	}

	private static void swipe(View view, float fromX, float toX) {
		// Down, one move at the midpoint and up across 200 ms at height 100, sent straight to the
		// view.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void feedbackRowOpensTheFeedbackScreenAndVersionRowNothing() {
		MainActivity home = Phone.startHome();
		// Row 4 starts the feedback conversation screen, checked by class name; the version row
		// starts nothing.
		Intent feedback = openRow(home, 4);
		assertEquals("com.umeng.fb.ConversationActivity", feedback.getComponent().getClassName());
		assertNull(openRow(home, 5));
	}

	@Test
	public void slotStoreKeepsAddressesAcrossRenamesAndRenamesTheLamp() {
		SharedSetItemPrefrernces slots = new SharedSetItemPrefrernces(app());
		// The no-argument setItemArray writes default slots before slot 2 gets MAC1.
		slots.setItemArray();
		BaseDevice device = new BaseDevice();
		device.deviceMac = MAC1;
		device.deviceName = "Lamp A";
		new SharedArrayPrefernces(app()).addItem(device);
		slots.addItemAddress(2, MAC1);

		ArrayList<SetItem> items = slots.getArray();
		items.get(2).name = "台灯";
		// Saving the renamed list keeps slot 2's address and renames the remembered device with
		// that address too.
		slots.setItemArray(items);
		assertEquals(MAC1, slots.getArray().get(2).address);
		assertEquals("台灯", slots.getLampName(2));
		assertEquals("台灯", new SharedArrayPrefernces(app()).getArray().get(0).deviceName);
		// Untouched slots hold the no_data string as address, and with nothing saved the
		// background is bg7.
		assertEquals(app().getString(R.string.no_data), slots.getArray().get(0).address);
		assertEquals(R.drawable.bg7, new SharedDataPrefernces(app()).getBackground());
	}
}

/*
 * End-to-end Robolectric tests of the lamp controller and timer screens, run in native graphics
 * mode so that drawn pixels can be read back. bindLamp starts home, scans one lamp, picks it from
 * the popup for slot one and connects it through Phone. It keeps the BluetoothGatt, whose last
 * written bytes written() returns. openController and openTimer then follow the long press and the
 * clock button to the real activities, each built from the intent that was actually started. The
 * remaining tests check the timer row view, the colour picker view, ColorTools and the lamp image
 * views one by one.
 */
package com.pelmefen.kevin;

import static com.pelmefen.kevin.Phone.advert;
import static com.pelmefen.kevin.Phone.app;
import static com.pelmefen.kevin.Phone.connect;
import static com.pelmefen.kevin.Phone.idle;
import static com.pelmefen.kevin.Phone.lamp;
import static com.pelmefen.kevin.Phone.later;
import static com.pelmefen.kevin.Phone.scan;
import static com.pelmefen.kevin.Phone.written;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.pelmefen.keivn.app.BLEApp;
import com.pelmefen.kevin.kview.BGImageView;
import com.pelmefen.kevin.kview.ImageRGBView;
import com.pelmefen.kevin.kview.LampHome;
import com.pelmefen.kevin.kview.LampImageView;
import com.pelmefen.kevin.kview.LampImageView2;
import com.pelmefen.kevin.kview.SetupTimeItem;
import com.pelmefen.kevin.ledcontrol.LampControllerActivity;
import com.pelmefen.kevin.ledcontrol.MainActivity;
import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.ledcontrol.SetUpTimeActivity;
import com.pelmefen.kevin.tools.ColorTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControllerTest {

	/**
	 * The address of the single lamp; the controller intent, the timer intent and the controller's
	 * result must all carry exactly this string.
	 */
	private static final String MAC = "AA:BB:CC:00:00:01";

	private MainActivity home;
	private BluetoothGatt gatt;

	/**
	 * Home screen with one lamp bound in the first slot.
	 */
	private void bindLamp() {
		home = Phone.startHome();
		home.findViewById(R.id.lamp_relative1).performClick();
		// The lamp is scanned and then picked from the first row of the latest popup's list, which
		// binds it to slot one.
		scan(lamp(MAC, "Lamp A"), 60, advert(1));
		ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		list.performItemClick(null, 0, 0);
		// The gatt returned here is what every later written() assertion reads, so any write to
		// another connection would go unseen.
		gatt = connect(lamp(MAC, "Lamp A"), (byte) 10, (byte) 20, (byte) 30);
	}

	private LampControllerActivity openController() {
		// The long press must start LampControllerActivity for a result, with MAC under
		// BLEApp.CONTROLLER_LAMP_MAC.
		assertTrue(home.findViewById(R.id.lamp_relative1).performLongClick());
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LampControllerActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(MAC, started.intent.getStringExtra(BLEApp.CONTROLLER_LAMP_MAC));
		// The controller is built from that very intent, so it finds the lamp the same way it
		// would when a user opens it.
		LampControllerActivity controller = Robolectric.buildActivity(LampControllerActivity.class, started.intent).setup().get();
		idle();
		return controller;
	}

	/**
	 * Sends one MotionEvent at (x, y) with no meta state straight to the view, with no gesture
	 * before or after it.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static int centre(View view) {
		return pixel(view, view.getWidth() / 2, view.getHeight() / 2);
	}

	/**
	 * Renders the view into a fresh ARGB bitmap of its own size and reads one pixel; native
	 * graphics mode is what gives real colours here.
	 */
	private static int pixel(View view, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	@Test
	public void longPressOpensControllerWhoseDiskColoursTheLamp() {
		bindLamp();
		LampControllerActivity controller = openController();
		// Index 1 of a vibrate pattern is the first on-length, so the long press must have
		// vibrated for 100 ms.
		assertEquals(100, shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).getPattern()[1]);
		View disk = ((ViewGroup) controller.findViewById(R.id.rgbLayout)).getChildAt(0);
		View ring = controller.findViewById(R.id.baiquanView);

		// Touching the disk at (20, 50) must pick pure red, which writes 255, 0, 0 and turns the
		// ring's centre red; at (100, 50) it picks pure green.
		touch(disk, MotionEvent.ACTION_DOWN, 20, 50);
		assertArrayEquals(new byte[] { (byte) 255, 0, 0 }, written(gatt));
		assertEquals(Color.RED, centre(ring));
		touch(disk, MotionEvent.ACTION_DOWN, 100, 50);
		assertArrayEquals(new byte[] { 0, (byte) 255, 0 }, written(gatt));
		assertEquals(Color.GREEN, centre(ring));

		// Back runs finish(), and the result it sets is replayed into home by hand, since no real
		// activity stack passes it across.
		controller.findViewById(R.id.leftBtn).performClick();
		ShadowActivity result = shadowOf(controller);
		assertTrue(controller.isFinishing());
		shadowOf(home).receiveResult(new Intent(home, LampControllerActivity.class), result.getResultCode(), result.getResultIntent());
		// Slot one's lamp image must then hold green, the colour picked last.
		assertEquals(Color.GREEN, ((LampHome) ((ViewGroup) home.findViewById(R.id.mainFlipper)).getChildAt(0)).arrayView.get(0).lampImage.getColor());

		// A fresh controller for the same lamp, which is still green and on.
		controller = openController();
		// Off writes 0, 0, 0 and on writes green again, because switching off keeps currentColor
		// for the next on.
		controller.findViewById(R.id.lamp_controller_onOFF).performClick();
		assertArrayEquals(new byte[] { 0, 0, 0 }, written(gatt));
		later(1000);
		controller.findViewById(R.id.lamp_controller_onOFF).performClick();
		assertArrayEquals(new byte[] { 0, (byte) 255, 0 }, written(gatt));
		// Calling finish() directly gives the same result as back: green, because the lamp is on
		// again, and the lamp's address.
		controller.finish();
		assertEquals(Color.GREEN, shadowOf(controller).getResultIntent().getIntExtra("_color", 0));
		assertEquals(MAC, shadowOf(controller).getResultIntent().getStringExtra("pelmefen"));
	}

	/**
	 * Reaches the timer the way a user would: bind the lamp, open the controller, press the clock
	 * button, then build SetUpTimeActivity from the intent the controller started, which carries
	 * the lamp's address.
	 */
	private SetUpTimeActivity openTimer() {
		bindLamp();
		LampControllerActivity controller = openController();
		controller.findViewById(R.id.lamp_controller_clock).performClick();
		Intent started = shadowOf(controller).getNextStartedActivity();
		assertEquals(SetUpTimeActivity.class.getName(), started.getComponent().getClassName());
		SetUpTimeActivity timer = Robolectric.buildActivity(SetUpTimeActivity.class, started).setup().get();
		idle();
		return timer;
	}

	/**
	 * Returns a row of the timer layout; the tests treat index 0 as the on timer and index 1 as
	 * the off timer.
	 */
	private static SetupTimeItem item(Activity timer, int index) {
		return (SetupTimeItem) ((ViewGroup) timer.findViewById(R.id.setup_timeLayout)).getChildAt(index);
	}

	/**
	 * Clicking the time text opens a popup, and its TimePicker is looked up in the latest popup
	 * window.
	 */
	private static void pickTime(SetupTimeItem item, int hour, int minute) {
		item.findViewById(R.id.setuptimeTxLayout).performClick();
		TimePicker picker = (TimePicker) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popPicker);
		// the picker opens at the current time, so the wheels turn through another value first
		picker.setHour((hour + 1) % 24);
		// For example, for 7:30 the hour goes to 8 and then 7, and the minute to 31 and then 30,
		// so each final value is a real change.
		picker.setHour(hour);
		picker.setMinute((minute + 1) % 60);
		picker.setMinute(minute);
	}

	@Test
	public void timerSendsTheEightByteBlockAndCloses() {
		// Each timer test binds and opens a fresh lamp, so the bytes it checks come only from its
		// own save.
		SetUpTimeActivity timer = openTimer();
		SetupTimeItem on = item(timer, 0);
		SetupTimeItem off = item(timer, 1);
		// The on row is enabled, set to 7:30 and its centre button clicked; the off row is
		// switched on and set to 23:15.
		on.findViewById(R.id.openTimeLayout).performClick();
		pickTime(on, 7, 30);
		on.findViewById(R.id.setuptime_centerBtn).performClick();
		off.findViewById(R.id.switchBtn).performClick();
		pickTime(off, 23, 15);
		timer.findViewById(R.id.rightBtn).performClick();

		// The expected block holds the on half first (1, 7, 30, 1) and the off half second (1, 23,
		// 15, 2), and saving must also close the screen.
		assertArrayEquals(new byte[] { 1, 7, 30, 1, 1, 23, 15, 2 }, written(gatt));
		assertTrue(timer.isFinishing());
	}

	@Test
	public void timerWithOnlyTheOffTimerClearsTheOnEnableByte() {
		SetUpTimeActivity timer = openTimer();
		// Only the off row is enabled and keeps the time it starts with. The on half is still
		// sent, but with its first byte 0: 0, 8, 0, 2, then 1, 11, 0, 2.
		item(timer, 1).findViewById(R.id.openTimeLayout).performClick();
		timer.findViewById(R.id.rightBtn).performClick();
		assertArrayEquals(new byte[] { 0, 8, 0, 2, 1, 11, 0, 2 }, written(gatt));
	}

	@Test
	public void timerWithNeitherEnabledToastsAndStays() {
		SetUpTimeActivity timer = openTimer();
		// The last written bytes are saved before the press, so the final check proves this press
		// wrote nothing.
		byte[] before = written(gatt);
		timer.findViewById(R.id.rightBtn).performClick();
		// With no row enabled, saving must show the set-time toast, keep the screen open and leave
		// the written bytes unchanged.
		assertEquals(app().getString(R.string.dialogSetTime), ShadowToast.getTextOfLatestToast());
		assertFalse(timer.isFinishing());
		assertArrayEquals(before, written(gatt));
	}

	@Test
	public void timerForALampNotConnectedSaysSoAndStays() {
		// as when the app's process is started again on this screen
		Intent intent = new Intent(app(), SetUpTimeActivity.class).putExtra(BLEApp.CONTROLLER_LAMP_MAC, MAC);
		// The lamp is never scanned or connected here, so the timer screen has only the address to
		// go on.
		SetUpTimeActivity timer = Robolectric.buildActivity(SetUpTimeActivity.class, intent).setup().get();
		item(timer, 0).findViewById(R.id.openTimeLayout).performClick();
		// Saving with the on row enabled must then show the disconnect toast and keep the screen
		// open.
		timer.findViewById(R.id.rightBtn).performClick();
		assertEquals(app().getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
		assertFalse(timer.isFinishing());
	}

	@Test
	public void setupItemSwitchAndFadeButtons() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare row built with a plain View and the ON_TIME kind; after setNODingShi its detail
		// layout is hidden.
		SetupTimeItem item = new SetupTimeItem(activity, new View(activity), SetupTimeItem.ON_TIME);
		item.setNODingShi();
		assertEquals(View.GONE, item.findViewById(R.id.setuptime_item_layout).getVisibility());

		// Switching on makes the row timing and shows its time text, while the right fade button
		// starts out disabled.
		item.findViewById(R.id.switchBtn).performClick();
		assertTrue(item.getIsTiming());
		assertEquals(View.VISIBLE, item.findViewById(R.id.setuptimeTxLayout).getVisibility());
		assertFalse(item.findViewById(R.id.setuptime_rightBtn).isEnabled());

		// Pressing the left fade button sets the fade to 0, disables that button and enables the
		// right one.
		item.findViewById(R.id.setuptime_leftBtn).performClick();
		assertEquals(0, item.getFade());
		assertFalse(item.findViewById(R.id.setuptime_leftBtn).isEnabled());
		assertTrue(item.findViewById(R.id.setuptime_rightBtn).isEnabled());

		// openTimeLayout turns timing off again and hides the time text.
		item.findViewById(R.id.openTimeLayout).performClick();
		assertFalse(item.getIsTiming());
		assertEquals(View.GONE, item.findViewById(R.id.setuptimeTxLayout).getVisibility());
	}

	@Test
	public void imagePickGivesWhiteForTransparentAndIgnoresOutside() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// picked[0] holds the last colour reported and picked[1] counts the callbacks.
		final int[] picked = { 0, 0 };
		ImageRGBView view = new ImageRGBView(activity, R.drawable.deng_d2, new ImageRGBView.ImageRGBDelegate() {
			@Override
			public void imageColor(int color) {
				picked[0] = color;
				picked[1]++;
			}
		});
		activity.setContentView(view);
		idle();
		// The DOWN at (2, 2) must report white, and so must the UP at (32, 32), so an UP picks a
		// colour too.
		touch(view, MotionEvent.ACTION_DOWN, 2, 2);
		assertEquals(Color.WHITE, picked[0]);
		touch(view, MotionEvent.ACTION_UP, 32, 32);
		assertEquals(Color.WHITE, picked[0]);
		// A DOWN five pixels past the right edge must not call back, so the count stays at the two
		// calls above.
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() + 5, 10);
		assertEquals(2, picked[1]);
	}

	@Test
	public void colorToolsConvertAndRestoreBrightness() {
		// Green becomes H 85, S 255, L 127 on a 0 to 255 scale, and converts back to 0, 254, 0:
		// integer rounding loses one step, so the round trip is not exact.
		int[] hsl = new int[3];
		ColorTools.RGB2HSL(0, 255, 0, hsl);
		assertArrayEquals(new int[] { 85, 255, 127 }, hsl);
		int[] rgb = new int[3];
		ColorTools.HSL2RGB(hsl[0], hsl[1], hsl[2], rgb);
		assertArrayEquals(new int[] { 0, 254, 0 }, rgb);

		// restoreColor(50, grey 200) gives grey 127, restoreColor(25, blue) gives 0, 0, 126, and
		// 100 gives white even when the colour is red.
		assertEquals(Color.rgb(127, 127, 127), ColorTools.restoreColor(50, Color.rgb(200, 200, 200)));
		assertEquals(Color.rgb(0, 0, 126), ColorTools.restoreColor(25, Color.BLUE));
		assertEquals(Color.WHITE, ColorTools.restoreColor(100, Color.RED));
	}

	@Test
	public void lampViewsDrawTheirShapeInTheColourSet() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LampImageView lamp = new LampImageView(activity, null);
		LampImageView2 ring = new LampImageView2(activity, null);
		BGImageView bg = new BGImageView(activity, null);
		// Three views come from the attribute-set constructors and three from the context-only
		// ones. Each is measured and laid out at 100 by 100 so that centre() and pixel() have a
		// size to draw.
		ImageView[] views = { lamp, ring, bg, new LampImageView(activity), new LampImageView2(activity), new BGImageView(activity) };
		for (ImageView view : views) {
			view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 100, 100);
		}
		lamp.setColor(Color.BLUE);
		ring.setColor(Color.RED);
		bg.setColor(Color.GREEN);
		// getColor must return what was set, and each coloured view's centre pixel must be exactly
		// that colour.
		assertEquals(Color.BLUE, lamp.getColor());
		assertEquals(Color.BLUE, centre(lamp));
		assertEquals(Color.RED, centre(ring));
		assertEquals(Color.GREEN, centre(bg));
		// the top-left circle clips the image and is not drawn itself
		assertEquals(Color.TRANSPARENT, pixel(bg, 10, 40));
		assertEquals(Color.TRANSPARENT, pixel(bg, 78, 60));
		// made in code, the views draw their own white image
		for (int i = 3; i < views.length; i++) {
			assertEquals(Color.WHITE, centre(views[i]));
		}
	}
}

/*
 * Robolectric tests of the lamp app's home screen, scan popup, Bluetooth manager, GATT service and
 * preference stores, run on shadowed Bluetooth. Most tests start the home screen, report lamps to
 * the registered scan callbacks, pick one from the popup and then complete its connection, in that
 * order, because connect needs a gatt the app has already opened. Posted and delayed app work runs
 * only at idle or later calls, so each assertion sees the state as of the last such call.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmefen.keivn.app.BLEApp;
import com.pelmefen.keivn.app.KBLEManage;
import com.pelmefen.keivn.app.SampleGattAttributes;
import com.pelmefen.kevin.kview.LampHome;
import com.pelmefen.kevin.ledcontrol.MainActivity;
import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.params.BaseDevice;
import com.pelmefen.kevin.params.LampDevice;
import com.pelmefen.kevin.service.BLEService;
import com.pelmefen.kevin.tools.SharedArrayPrefernces;
import com.pelmefen.kevin.tools.SharedDataPrefernces;
import com.pelmefen.kevin.tools.SharedSetItemPrefrernces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Native graphics gives drawables real pixels, which the master-button test samples.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LampsTest {

	/**
	 * The addresses differ only in the last byte, the pattern managerKeepsFourLampsAndNoDuplicate
	 * also builds, so its first address equals MAC1.
	 */
	private static final String MAC1 = "AA:BB:CC:00:00:01";
	private static final String MAC2 = "AA:BB:CC:00:00:02";
	private static final String MAC3 = "AA:BB:CC:00:00:03";

	/**
	 * Child 0 of the main flipper is cast to the lamp page; SettingsTest takes the settings list
	 * from child 1.
	 */
	private static LampHome home(MainActivity activity) {
		return (LampHome) ((ViewGroup) activity.findViewById(R.id.mainFlipper)).getChildAt(0);
	}

	private static KBLEManage manager() {
		return ((BLEApp) app()).manager;
	}

	/**
	 * Numbers 0 to 3 map to the four slots; any other number throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static View slot(MainActivity activity, int number) {
		int[] ids = { R.id.lamp_relative1, R.id.lamp_relative2, R.id.lamp_relative3, R.id.lamp_relative4 };
		return activity.findViewById(ids[number]);
	}

	/**
	 * Reads the most recently shown popup, so call it after the tap that opens the wanted one.
	 */
	private static ListView popupList() {
		return (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
	}

	/**
	 * Taps the empty slot, lets the scan report the lamp, picks it and connects it with its colour.
	 */
	private static BluetoothGatt bind(MainActivity activity, int number, BluetoothDevice device, byte... rgb) {
		slot(activity, number).performClick();
		// Reports the lamp with a type-1 advertisement and idles, so its row exists before the
		// list is read.
		scan(device, 60, advert(1));
		ListView list = popupList();
		// Clicks the last row, since rows are appended in report order, so the lamp just reported
		// is picked even when earlier ones are listed.
		list.performItemClick(null, list.getCount() - 1, 0);
		return connect(device, rgb);
	}

	@Test
	public void emptySlotListsWhatTheScanFindsForTenSeconds() {
		MainActivity activity = Phone.startHome();
		slot(activity, 0).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The third record has 16 bytes and cannot reach byte 16, so it is ignored and only two
		// rows appear.
		scan(lamp(MAC1, "Lamp A"), 65, advert(1));
		scan(lamp(MAC2, null), 96, advert(1));
		scan(lamp(MAC3, "Lamp C"), 20, new byte[16]);

		ListView list = popupList();
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Lamp A", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		assertEquals(MAC1, ((TextView) row.findViewById(R.id.device_address)).getText().toString());
		row = list.getAdapter().getView(1, null, list);
		// A null device name shows as the no_data string.
		assertEquals(app().getString(R.string.no_data), ((TextView) row.findViewById(R.id.device_name)).getText().toString());

		// After ten seconds of clock no scan callback remains registered, so the scan has ended.
		later(10000);
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		pop.getContentView().findViewById(R.id.choose_model_cancel).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void lampFoundOnABluetoothThreadJoinsTheListOnTheMainThread() throws InterruptedException {
		MainActivity activity = Phone.startHome();
		slot(activity, 0).performClick();
		final BluetoothDevice device = lamp(MAC1, "Lamp A");
		final BluetoothAdapter.LeScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
		// The report comes from another thread, and join waits for it; the row appears only after
		// idle, so the callback posts the addition to the main looper.
		Thread bluetooth = new Thread(() -> callback.onLeScan(device, -60, advert(1)));
		bluetooth.start();
		bluetooth.join();
		ListView list = popupList();
		assertEquals(0, list.getAdapter().getCount());
		idle();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void signalIconBandsTakeTheirLowerBound() {
		MainActivity activity = Phone.startHome();
		slot(activity, 0).performClick();
		// Values are passed negated. Expected bands: 64 gives signal05, 65 to 74 signal04, 75 to
		// 84 signal03, 85 to 94 signal02, 95 and above signal01; each boundary belongs to the band
		// it starts.
		int[] rssi = { 64, 65, 75, 85, 94, 95 };
		int[] icons = { R.drawable.signal05, R.drawable.signal04, R.drawable.signal03, R.drawable.signal02,
				R.drawable.signal02, R.drawable.signal01 };
		// Six reports of one lamp make six rows in report order, which the index loop below relies
		// on.
		for (int value : rssi) {
			scan(lamp(MAC1, "Lamp A"), -value, advert(1));
		}
		ListView list = popupList();
		for (int i = 0; i < rssi.length; i++) {
			ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.device_rssi);
			assertEquals("rssi " + rssi[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void bindTwoLampsEachSlotShowsItsOwnColour() {
		MainActivity activity = Phone.startHome();
		LampHome home = home(activity);
		bind(activity, 0, lamp(MAC1, "Lamp A"), (byte) 10, (byte) 200, (byte) 30);
		bind(activity, 1, lamp(MAC2, "Lamp B"), (byte) 250, (byte) 100, (byte) 0);

		assertEquals(2, manager().getConnectedArray().size());
		assertEquals(MAC1, home.arrayView.get(0).lampMac);
		assertEquals(View.VISIBLE, home.arrayView.get(0).blueLog.getVisibility());
		assertEquals(Color.rgb(10, 200, 30), home.arrayView.get(0).lampImage.getColor());
		assertEquals(Color.rgb(250, 100, 0), home.arrayView.get(1).lampImage.getColor());
		assertEquals(Color.rgb(250, 100, 0), ((LampDevice) manager().getConnectedDevice(1)).currentColor);
		// A never-bound slot's indicator is INVISIBLE, unlike GONE after an unbind in
		// SettingsTest.
		assertEquals(View.INVISIBLE, home.arrayView.get(2).blueLog.getVisibility());

		// Remembered lamps keep binding order, and the second is stored under the lamp2 default
		// name rather than its advertised one.
		List<BaseDevice> remembered = new SharedArrayPrefernces(app()).getArray();
		assertEquals(2, remembered.size());
		assertEquals(MAC2, remembered.get(1).deviceMac);
		assertEquals(app().getString(R.string.lamp2), remembered.get(1).deviceName);
		assertEquals(MAC2, new SharedSetItemPrefrernces(app()).getArray().get(1).address);
	}

	@Test
	public void tapBoundSlotSwitchesThatLampOffAndOn() {
		MainActivity activity = Phone.startHome();
		LampHome home = home(activity);
		BluetoothGatt gatt = bind(activity, 0, lamp(MAC1, "Lamp A"), (byte) 10, (byte) 200, (byte) 30);

		// Tapping a lit slot writes zeros and greys it; a second later the next tap writes back
		// the colour read at connection.
		slot(activity, 0).performClick();
		idle();
		assertArrayEquals(new byte[] { 0, 0, 0 }, written(gatt));
		assertEquals(Color.GRAY, home.arrayView.get(0).lampImage.getColor());
		later(1000);

		slot(activity, 0).performClick();
		idle();
		assertArrayEquals(new byte[] { 10, (byte) 200, 30 }, written(gatt));
		assertEquals(Color.rgb(10, 200, 30), home.arrayView.get(0).lampImage.getColor());
	}

	@Test
	public void lampThatAnswersOffWhenItConnectsIsLitWhiteByTheFirstTap() {
		MainActivity activity = Phone.startHome();
		BluetoothGatt gatt = bind(activity, 0, lamp(MAC1, "Lamp A"), (byte) 0, (byte) 0, (byte) 0);

		// With colour 0, 0, 0 read at connection there is nothing to restore, so the first tap
		// writes full white.
		slot(activity, 0).performClick();
		idle();
		assertArrayEquals(new byte[] { (byte) 255, (byte) 255, (byte) 255 }, written(gatt));
		assertEquals(Color.WHITE, home(activity).arrayView.get(0).lampImage.getColor());
	}

	@Test
	public void masterButtonSwitchesEveryLamp() {
		MainActivity activity = Phone.startHome();
		LampHome home = home(activity);
		BluetoothGatt gatt1 = bind(activity, 0, lamp(MAC1, "Lamp A"), (byte) 1, (byte) 2, (byte) 3);
		BluetoothGatt gatt2 = bind(activity, 1, lamp(MAC2, "Lamp B"), (byte) 4, (byte) 5, (byte) 6);
		View master = activity.findViewById(R.id.lamp_home_total_onOff);
		View background = activity.findViewById(R.id.lamp_home_onOffBG);

		// The first press writes each lamp's connection colour to its own gatt, and the background
		// at the left edge, mid-height, turns blue.
		master.performClick();
		assertArrayEquals(new byte[] { 1, 2, 3 }, written(gatt1));
		assertArrayEquals(new byte[] { 4, 5, 6 }, written(gatt2));
		Bitmap blue = ((BitmapDrawable) background.getBackground()).getBitmap();
		assertEquals(Color.BLUE, blue.getPixel(10, blue.getHeight() / 2));

		later(1000);

		// The second press writes zeros to both and clears that pixel; the third restores each
		// lamp's own colour.
		master.performClick();
		assertArrayEquals(new byte[] { 0, 0, 0 }, written(gatt1));
		assertArrayEquals(new byte[] { 0, 0, 0 }, written(gatt2));
		assertEquals(Color.GRAY, home.arrayView.get(1).lampImage.getColor());
		Bitmap clear = ((BitmapDrawable) background.getBackground()).getBitmap();
		assertEquals(Color.TRANSPARENT, clear.getPixel(10, clear.getHeight() / 2));
		later(1000);

		master.performClick();
		assertArrayEquals(new byte[] { 1, 2, 3 }, written(gatt1));
		assertArrayEquals(new byte[] { 4, 5, 6 }, written(gatt2));
		assertEquals(Color.rgb(4, 5, 6), home.arrayView.get(1).lampImage.getColor());
	}

	@Test
	public void rememberedLampsReconnectIntoTheirSlotsOnce() {
		// Stores are filled before the home screen starts, so it opens with MAC1 in slot 1, MAC2
		// in slot 3 and both remembered; setItemArray with no arguments first writes the default
		// slots.
		new SharedDataPrefernces(app()).setFirstUSE();
		SharedSetItemPrefrernces slots = new SharedSetItemPrefrernces(app());
		slots.setItemArray();
		slots.addItemAddress(1, MAC1);
		slots.addItemAddress(3, MAC2);
		SharedArrayPrefernces remembered = new SharedArrayPrefernces(app());
		for (String mac : new String[] { MAC1, MAC2 }) {
			BaseDevice device = new BaseDevice();
			device.deviceMac = mac;
			device.deviceName = mac;
			remembered.addItem(device);
		}

		MainActivity activity = Phone.startHome();
		LampHome home = home(activity);
		// Three rounds of sightings a second apart, plus three more seconds, must still open only
		// one gatt for MAC1.
		for (int i = 0; i < 3; i++) {
			scan(lamp(MAC1, "Lamp A"), 60, advert(1));
			scan(lamp(MAC2, "Lamp B"), 60, advert(1));
			later(1000);
		}
		later(3000);
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC1)).getBluetoothGatts().size());
		// Both remembered lamps sit in their saved slots while slot 0 stays empty.
		assertEquals(2, manager().getConnectedArray().size());
		assertEquals(MAC1, home.arrayView.get(1).lampMac);
		assertEquals(MAC2, home.arrayView.get(3).lampMac);
		assertNull(home.arrayView.get(0).lampMac);

		// Completing MAC1's connection through that single gatt colours slot 1, its saved slot.
		connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC1), (byte) 7, (byte) 8, (byte) 9);
		assertEquals(Color.rgb(7, 8, 9), home.arrayView.get(1).lampImage.getColor());

		bind(activity, 0, lamp(MAC3, "Lamp C"), (byte) 1, (byte) 1, (byte) 1);
		assertEquals(3, manager().getConnectedArray().size());
		assertEquals(MAC3, home.arrayView.get(0).lampMac);
	}

	@Test
	public void lampSeenWhileTheQueueIsHandedOnIsHandedOnAtTheNextTick() {
		for (String mac : new String[] { MAC1, MAC2 }) {
			BaseDevice device = new BaseDevice();
			device.deviceMac = mac;
			new SharedArrayPrefernces(app()).addItem(device);
		}
		final BluetoothDevice second = lamp(MAC2, "Lamp B");
		final List<String> handed = new ArrayList<String>();
		// On the first delivery the listener makes another thread queue MAC2 and waits, so MAC2 is
		// queued while MAC1 is still being handed on.
		manager().setKBLEManageAutoConnectedListener((device, type) -> {
			handed.add(device.getAddress());
			if (handed.size() == 1) {
				// meanwhile the scan's Bluetooth thread queues the second lamp
				Thread bluetooth = new Thread(() -> manager().autoConnectedDevice(second, 1));
				bluetooth.start();
				try {
					bluetooth.join();
				} catch (InterruptedException e) {
					// The lambda cannot throw the checked exception, so it fails the test as an
					// AssertionError.
					throw new AssertionError(e);
				}
			}
		});
		manager().autoConnectedDevice(lamp(MAC1, "Lamp A"), 1);
		// Only MAC1 is delivered in this pass; MAC2 must arrive within the next 3000 ms rather
		// than be lost.
		idle();
		assertEquals(Arrays.asList(MAC1), handed);
		later(3000);
		assertEquals(Arrays.asList(MAC1, MAC2), handed);
	}

	@Test
	public void advertisementDecodeGivesLampTypeAndIgnoresShortRecords() {
		// seen[0] stays -1 until the listener gets a decoded record.
		final int[] seen = { -1, 0 };
		manager().setKBLEManagerListener(new KBLEManage.KBLEManageListener() {
			@Override
			public void BLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord, int type) {
				seen[0] = type;
				seen[1] = rssi;
			}
		});
		manager().startScanBluetoothDevice();
		scan(lamp(MAC1, "Lamp A"), -70, new byte[16]);
		assertEquals(-1, seen[0]);
		// advert(0xB3) stores 0x5A ^ 0xB3 = 0xE9; decoding must give the unsigned 179, not the
		// signed byte -77, and rssi -70 arrives as 70.
		scan(lamp(MAC1, "Lamp A"), -70, advert(0xB3));
		assertEquals(0xB3, seen[0]);
		assertEquals(70, seen[1]);
	}

	@Test
	public void serviceBroadcastsEachStateAndDataWithTheLampAddress() {
		BLEService service = Robolectric.setupService(BLEService.class);
		BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(lamp(MAC1, "Lamp A"));
		// DISCONNECTING and the failed discovery send nothing, so seven events yield five
		// broadcasts, each carrying the lamp's address.
		int[] states = { BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_DISCONNECTING, BluetoothProfile.STATE_DISCONNECTED };
		for (int state : states) {
			service.bleGattCallback.onConnectionStateChange(gatt, 0, state);
		}
		service.bleGattCallback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
		service.bleGattCallback.onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
		BluetoothGattCharacteristic color = Phone.characteristic(SampleGattAttributes.LAMP_COLOR);
		color.setValue(new byte[] { 1, 2, 3 });
		service.bleGattCallback.onCharacteristicChanged(gatt, color);
		// Flags byte 0 selects an 8-bit value in the standard heart-rate format, so the data is
		// the string "72", while the colour change carries raw bytes and its characteristic id.
		BluetoothGattCharacteristic heart = new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT), 0, 0);
		heart.setValue(new byte[] { 0, 72 });
		service.bleGattCallback.onCharacteristicRead(gatt, heart, BluetoothGatt.GATT_SUCCESS);

		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		String[] actions = { BLEService.ACTION_GATT_CONNECTING, BLEService.ACTION_GATT_DISCONNECTED,
				BLEService.ACTION_GATT_SERVICES_DISCOVERED, BLEService.ACTION_DATA_AVAILABLE, BLEService.ACTION_DATA_AVAILABLE };
		assertEquals(actions.length, sent.size());
		for (int i = 0; i < actions.length; i++) {
			assertEquals(actions[i], sent.get(i).getAction());
			assertEquals(MAC1, sent.get(i).getStringExtra(BLEService.EXTRA_ADDRESS));
		}
		assertArrayEquals(new byte[] { 1, 2, 3 }, sent.get(3).getByteArrayExtra(BLEService.EXTRA_DATA));
		assertEquals(SampleGattAttributes.LAMP_COLOR, sent.get(3).getStringExtra(BLEService.PELMEFEN_CHARACTERISTIC_ID));
		assertEquals("72", sent.get(4).getStringExtra(BLEService.EXTRA_DATA));
	}

	@Test
	public void managerKeepsFourLampsAndNoDuplicate() {
		MainActivity activity = Phone.startHome();
		// Addresses 01 to 05 are built, so the next add repeats MAC1; manager and remembered store
		// both stop at four.
		for (int i = 1; i <= 5; i++) {
			manager().addConnectedArray(new LampDevice(activity, lamp("AA:BB:CC:00:00:0" + i, "Lamp " + i)));
		}
		manager().addConnectedArray(new LampDevice(activity, lamp(MAC1, "Lamp 1")));
		assertEquals(4, manager().getConnectedArray().size());
		assertEquals(4, new SharedArrayPrefernces(app()).getArray().size());
	}

	@Test
	public void deviceStoreIgnoresKnownMacAndDeletesByMac() {
		SharedArrayPrefernces store = new SharedArrayPrefernces(app());
		// The repeated MAC1 is ignored and the first name kept.
		for (String mac : new String[] { MAC1, MAC2, MAC1 }) {
			BaseDevice device = new BaseDevice();
			device.deviceMac = mac;
			device.deviceName = "name " + mac;
			store.addItem(device);
		}
		assertEquals(2, store.getArray().size());
		assertEquals("name " + MAC1, store.getArray().get(0).deviceName);
		BaseDevice gone = new BaseDevice();
		gone.deviceMac = MAC1;
		// deleteItem matches by address alone, and a second delete of the same address changes
		// nothing.
		store.deleteItem(gone);
		assertEquals(1, store.getArray().size());
		assertEquals(MAC2, store.getArray().get(0).deviceMac);
		store.deleteItem(gone);
		assertEquals(1, store.getArray().size());
	}
}

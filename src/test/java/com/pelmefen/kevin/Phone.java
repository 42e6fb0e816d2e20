/*
 * Static helpers through which the test classes play the phone and lamps on Robolectric's
 * Bluetooth shadows. startHome wires the service binding and starts the home screen; scan feeds
 * lamp devices and advert records to every registered scan callback; connect finishes a connection
 * the app opened by giving its gatt a lamp service. Order matters: scan reaches the app only after
 * a callback is registered, and connect needs a gatt already opened for that device.
 */
package com.pelmefen.kevin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pelmefen.keivn.app.SampleGattAttributes;
import com.pelmefen.kevin.ledcontrol.MainActivity;
import com.pelmefen.kevin.service.BLEService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;

/**
 * The stand-in phone and lamps: Robolectric's Bluetooth shadows play the lamps, each answering
 * colour reads on ffb2 and recording writes.
 */
public class Phone {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs main-looper tasks already due without moving the clock; later advances it by millis,
	 * running tasks that fall due on the way.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Bluetooth on, BLEService handed to binders, and the home screen up.
	 */
	public static MainActivity startHome() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BLEService service = Robolectric.setupService(BLEService.class);
		Intent bind = new Intent(app(), BLEService.class);
		// bindService for this intent is answered with the created service's binder.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app(), BLEService.class), service.onBind(bind));
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return home;
	}

	public static BluetoothDevice lamp(String mac, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		shadowOf(device).setName(name);
		return device;
	}

	/**
	 * An advertisement whose bytes 9..16 hold the key and the XOR-encoded lamp data, the lamp
	 * type in decoded byte 6.
	 */
	public static byte[] advert(int lampType) {
		// advert(1) puts 0x5A at byte 9 and 0x5A ^ 1 = 0x5B at byte 16; the rest stay zero.
		byte[] record = new byte[20];
		byte key = 0x5A;
		record[9] = key;
		record[16] = (byte) (key ^ lampType);
		return record;
	}

	public static void scan(BluetoothDevice device, int rssi, byte[] record) {
		// With no registered callback the report is dropped; the idle runs what the callbacks
		// posted.
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			callback.onLeScan(device, rssi, record);
		}
		idle();
	}

	/**
	 * Connects the lamp's gatt with a lamp service holding the colour, then lets the home screen
	 * read it.
	 */
	public static BluetoothGatt connect(BluetoothDevice device, byte... rgb) {
		idle();
		// get(0) is the first gatt the app opened for the device and throws if there is none.
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.LAMP_SERVICE),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic color = characteristic(SampleGattAttributes.LAMP_COLOR);
		color.setValue(rgb);
		service.addCharacteristic(color);
		service.addCharacteristic(characteristic(SampleGattAttributes.LAMP_TIMER));
		shadowOf(gatt).addDiscoverableService(service);
		// The service is discoverable before the connection change, so discovery after it finds
		// the colour.
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		idle();
		later(300);
		return gatt;
	}

	public static BluetoothGattCharacteristic characteristic(String uuid) {
		return new BluetoothGattCharacteristic(UUID.fromString(uuid),
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
	}

	/**
	 * Latest bytes written on this gatt, whichever characteristic got them.
	 */
	public static byte[] written(BluetoothGatt gatt) {
		return shadowOf(gatt).getLatestWrittenBytes();
	}
}

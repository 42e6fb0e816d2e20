/*
 * Represents one lamp. Each instance registers a receiver for BLEService's five GATT actions and
 * binds the service; once bound, it connects the device through the service's callback. Results
 * come back as broadcasts, which the receiver filters by this lamp's address. Subclasses react in
 * onBroadcast before the optional delegate sees the same intent, and the connected flag follows
 * the connect and disconnect actions. readValue and writeValue find the characteristic inside the
 * lamp service and hand it to the service; until gatt exists and the lamp service is discovered,
 * they do nothing. closeDevice unregisters the receiver and unbinds the service, so it is meant to
 * run once per instance.
 */
package com.pelmefen.kevin.params;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.pelmefen.keivn.app.SampleGattAttributes;
import com.pelmefen.kevin.service.BLEService;

import java.util.UUID;

/**
 * One lamp over GATT: binds BLEService, connects through its callback and hands the service's
 * broadcasts for this lamp to the delegate.
 */
public class BLEDevice extends BaseDevice {

	public BluetoothDevice device = null;
	protected Context context = null;
	protected BLEService service = null;
	protected BluetoothGatt gatt = null;
	private boolean connected = false;
	private boolean closed = false;
	private BLEBroadcastReceiver delegate = null;

	public interface BLEBroadcastReceiver {
		public void onReceive(Context context, Intent intent, String mac, String uuid);
	}

	public BLEDevice(Context context, BluetoothDevice device) {
		this.context = context;
		this.device = device;
		deviceMac = device.getAddress();
		deviceName = device.getName();

		IntentFilter filter = new IntentFilter();
		filter.addAction(BLEService.ACTION_GATT_CONNECTED);
		filter.addAction(BLEService.ACTION_GATT_CONNECTING);
		filter.addAction(BLEService.ACTION_GATT_DISCONNECTED);
		filter.addAction(BLEService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(BLEService.ACTION_DATA_AVAILABLE);
		// The receiver is registered before the bind, so it is already listening when
		// onServiceConnected starts the connection.
		context.registerReceiver(receiver, filter);
		context.bindService(new Intent(context, BLEService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public void setBLEBroadcastDelegate(BLEBroadcastReceiver delegate) {
		this.delegate = delegate;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Disconnects and closes the link, then stops listening and unbinds the service; a closed
	 * device does not connect when the service comes later.
	 */
	public void closeDevice() {
		// gatt is still null if the service never bound or the device was already closed. Setting
		// it to null here makes getCharacteristic return null, so any later read or write is
		// skipped.
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		connected = false;
		closed = true;
		context.unregisterReceiver(receiver);
		context.unbindService(connection);
	}

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (closed) {
				return;
			}
			service = ((BLEService.LocalBinder) binder).getService();
			// autoConnect is false, which asks for a direct connection now. The callback belongs
			// to the service, which is why this lamp's events come back through the
			// address-filtered receiver.
			gatt = device.connectGatt(context, false, service.bleGattCallback);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the service reference is dropped; gatt and the connected flag stay as they
			// were.
			service = null;
		}
	};

	/**
	 * The service broadcasts for every lamp, so only those carrying this lamp's address pass.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The comparison is also false when the address extra is missing, so such broadcasts
			// are dropped as well.
			if (!deviceMac.equals(intent.getStringExtra(BLEService.EXTRA_ADDRESS))) {
				return;
			}
			// This may be null when the intent carries no characteristic id; onBroadcast and the
			// delegate both receive it as it is.
			String uuid = intent.getStringExtra(BLEService.PELMEFEN_CHARACTERISTIC_ID);
			// onBroadcast runs first, so the delegate already sees the updated state, such as
			// isConnected() or a LampDevice's new colour.
			onBroadcast(intent.getAction(), intent, uuid);
			if (delegate != null) {
				delegate.onReceive(context, intent, deviceMac, uuid);
			}
		}
	};

	/**
	 * Runs for each of this lamp's broadcasts before the delegate gets it.
	 */
	protected void onBroadcast(String action, Intent intent, String uuid) {
		if (BLEService.ACTION_GATT_CONNECTED.equals(action)) {
			connected = true;
		} else if (BLEService.ACTION_GATT_DISCONNECTED.equals(action)) {
			connected = false;
		}
	}

	/**
	 * The characteristic of the lamp service, or null until its services are discovered.
	 */
	private BluetoothGattCharacteristic getCharacteristic(String uuid) {
		// Without gatt there is no service to ask, so that case also ends in the warning below and
		// a null return.
		BluetoothGattService lampService = gatt == null ? null
				: gatt.getService(UUID.fromString(SampleGattAttributes.LAMP_SERVICE));
		if (lampService == null) {
			Log.w("pelmefen", "lamp service not discovered : " + deviceMac);
			return null;
		}
		// This is null when the lamp service has no such characteristic; readValue and writeValue
		// then skip the call to the service.
		return lampService.getCharacteristic(UUID.fromString(uuid));
	}

	protected void readValue(String uuid) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
		if (characteristic != null) {
			service.readValue(characteristic, gatt);
		}
	}

	protected void writeValue(String uuid, byte[] value) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
		if (characteristic != null) {
			// The bytes are set on the characteristic object itself, and that object is what the
			// service is given to write.
			characteristic.setValue(value);
			service.writeValue(characteristic, gatt);
		}
	}
}

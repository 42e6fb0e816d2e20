/*
 * Scans for Bluetooth LE lamps, decodes a lamp type from each advertisement, and keeps the
 * connected lamps along with a persisted list of their MACs and names. startScanBluetoothDevice
 * runs a scan that a ten-second handler timer ends through stopScanBluetoothDevice. Each result
 * goes through onLeScan to autoConnectedDevice and to the scan listener. Lamps whose MAC is saved
 * are queued, and a repeating three-second tick hands them to the auto-connect listener. The
 * listener fields have no null checks, so each must be set before the path that calls it runs.
 */
package com.pelmefen.keivn.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.params.BLEDevice;
import com.pelmefen.kevin.params.BaseDevice;
import com.pelmefen.kevin.tools.SharedArrayPrefernces;
import com.pelmefen.kevin.tools.Tools;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class KBLEManage {
	
	/**
	 * Ties the enable-Bluetooth request started in requestEnable to the check in onRequestResult.
	 */
	private static final int REQUEST_CODE = 0x00FF;

	private boolean bleDeviceIsConnecting = false;
	
	private BluetoothAdapter bleAdapter = null;
	/**
	 * Bound to the looper of the constructing thread; BLEApp builds this manager in onCreate, so
	 * the scan timer runs on the main thread.
	 */
	private Handler handler = null;
	
	private static final int SCAN_TIME = 10000;
	/**
	 * Guards stopScanBluetoothDevice, so a timer firing after a manual stop does nothing.
	 */
	private boolean isScanning = false;

	private KBLEManageListener listener = null;
	private KBLEManageStopScanListener stopScanListener = null;
	
	public ArrayList<BLEDevice> devicesArray = null;
	public ArrayList<BLEDevice> kbleDeviceArray = null;
	private ArrayList<BLEDevice> connectedDeviceArray = null;
	
	/**
	 * Static, so it holds the manager of the most recently constructed instance.
	 */
	public static BluetoothManager bluetoothManager;
	
	private Context context = null;
	
	public KBLEManage(Context context) {
		handler = new Handler();
		kbleDeviceArray = new ArrayList<BLEDevice>();
		connectedDeviceArray = new ArrayList<BLEDevice>();
		
		// Construction goes on after either toast; only an Activity context is finished.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			// BLEApp passes the application context, which has no screen to finish.
			if (context instanceof Activity)
				((Activity)context).finish();
		}
		this.context = context;
		bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
		bleAdapter = bluetoothManager.getAdapter();
		if (bleAdapter == null) {
			Toast.makeText(context, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			if (context instanceof Activity)
				((Activity)context).finish();
		}
	}

	
	public void setKBLEManagerListener(KBLEManageListener listener) {
		this.listener = listener;
	}
	
	public void setKBLEMmanagerStopScanListener(KBLEManageStopScanListener listener) {
		this.stopScanListener = listener;
	}
	
	/**
	 * A running scan is stopped first so the callback is not registered twice. The old
	 * devicesArray is cleared as well as replaced, so anyone holding it sees it empty.
	 */
	public void startScanBluetoothDevice() {
		if (isScanning) {
			bleAdapter.stopLeScan(bleScanCallback);
		}
		
		if (null != devicesArray && !devicesArray.isEmpty()) {
			devicesArray.clear();
		}
		devicesArray = new ArrayList<BLEDevice>();
		
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				stopScanBluetoothDevice();
			}
		}, SCAN_TIME);

		isScanning = true;
		bleAdapter.startLeScan(bleScanCallback);
	}

	public void stopScanBluetoothDevice() {
		if (isScanning) {
			Log.d("ledapp", "55 stopScanBluetoothDevice ");
			isScanning = false;
			bleAdapter.stopLeScan(bleScanCallback);
			// stopScanListener must be set before any scan ends, whether by the timer or by
			// scanStop.
			stopScanListener.BLEManageStopScan();
		}
	}
	
	/**
	 * Adds to the live list and to the persisted list that autoConnectedDevice matches by MAC; a
	 * fifth connection is refused with a toast, and a lamp already in the list is closed and not
	 * added again.
	 */
	public void addConnectedArray(BLEDevice device) {
		// Example: with four lamps connected, a fifth gets only the toast and is neither closed
		// nor stored.
		if(connectedDeviceArray.size() < 4) {
			  for(BLEDevice tmpDevice : connectedDeviceArray) {
				  if(device.device.getAddress().equals(tmpDevice.device.getAddress())) {
					  device.closeDevice();
					  return;
				  }
				}
			connectedDeviceArray.add(device);
		
			BaseDevice baseDevice = new BaseDevice();
			baseDevice.deviceMac = device.deviceMac;
			baseDevice.deviceName = device.deviceName;
			
			SharedArrayPrefernces arrayPrefernces = new SharedArrayPrefernces(context);
			arrayPrefernces.addItem(baseDevice);
		}else {
			Toast.makeText(context, "连接数超出原定大小", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Matches a live lamp by MAC and closes it; refreshViewListener must be set before the first
	 * match. A MAC with no live lamp does nothing.
	 */
	public void removeConnectedDeviceArray(BaseDevice device) {
		for(BLEDevice tmp : connectedDeviceArray) {
			if(tmp.device.getAddress().equals(device.deviceMac)) {
				tmp.closeDevice();
				connectedDeviceArray.remove(tmp);
				refreshViewListener.KBLEManageRefreshView(device.deviceMac);
				// the list was modified, so the iteration cannot continue
				break;
			}
		}

	}
	/**
	 * Empties the list without closing any device.
	 */
	public void removeAllConnectedDeviceArray() {
		connectedDeviceArray.clear();
	}
	/**
	 * Returns the live list itself, so a caller's additions bypass the four-lamp and duplicate
	 * checks.
	 */
	public ArrayList<BLEDevice> getConnectedArray() {
		return connectedDeviceArray;
	}
	public BLEDevice getConnectedDevice(int position) {
		return connectedDeviceArray.get(position);
	}

	
	
	public void scanStop() {
		stopScanBluetoothDevice();
	}
	
	public void disconnectedAllDevices() {
		
	}
	

	private BluetoothAdapter.LeScanCallback bleScanCallback = new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// the encoded lamp data sits at bytes 9..16 of the advertisement record
			if (scanRecord == null || scanRecord.length <= 16) {
				return;
			}
			byte[] encodeByte = new byte[8];
			int y = 0;
			// count runs from 9 to 16 while y runs from 0 to 7, so scanRecord[9..16] lands in
			// encodeByte[0..7] and the y guard never skips.
			for(int count = encodeByte.length + 1; count <= 16; count ++) {
				if(y < encodeByte.length) {
					encodeByte[y] = scanRecord[count];
				}
				y ++;
			}
			
			Log.d("ledapp", "00000000000   :  encode " + Tools.byte2Hex(encodeByte));
			// Seven decoded bytes; encodeByte[0] is the XOR key and check byte for the other
			// seven.
			byte[] decodeByte = new byte[encodeByte.length - 1];
			arrayCrcDecode(encodeByte.length - 1, encodeByte, decodeByte);

			// decodeByte[6] is encodeByte[0] ^ encodeByte[7], which is scanRecord[9] ^
			// scanRecord[16]; the & 0xFF below maps it to 0..255, so a byte of -1 becomes 255.
			byte lampByte = decodeByte[6];
			Log.d("ledapp", "00000000000 lampType : " + (lampByte & 0xFF) + "device type : " + device.getType() + "  lampName: "+device.getName());
			autoConnectedDevice(device, (lampByte & 0xFF));
			
			// The scan listener must be set before scanning; it gets rssi as a magnitude, so -70
			// arrives as 70.
			listener.BLEManageListener(device, Math.abs(rssi), encodeByte, (lampByte & 0xFF));
		}
	};

	KBLEManageRefreshViewListener refreshViewListener = null;

	/**
	 * Pairs a scanned device with its decoded lamp type while it waits in the queue; equals is not
	 * overridden, so startConnecting removes entries by identity.
	 */
	public class AutoConnectDevice {
		BluetoothDevice device = null;
		int type = 0;
	}
	// The scan adds from a Bluetooth thread while the main-thread timer hands the queue on.
	private CopyOnWriteArrayList<AutoConnectDevice> autoConnectDevices = new CopyOnWriteArrayList<AutoConnectDevice>();
	public void autoConnectedDevice(BluetoothDevice device, int type) {
		// Re-reads the persisted list on each scan result, so a lamp saved during a scan matches
		// from its next advertisement.
		ArrayList<BaseDevice> arraySource = new SharedArrayPrefernces(context).getArray();
		Log.w("ledapp", "33333333333333  device type ： " + device.getAddress());
		for(BaseDevice tmp : arraySource) {
			if(device.getAddress().equals(tmp.deviceMac)) {
				AutoConnectDevice autoDevice = new AutoConnectDevice();
				autoDevice.device = device;
				autoDevice.type = type;
				// A saved lamp is queued again on each advertisement, once for each saved entry
				// with its MAC.
				autoConnectDevices.add(autoDevice);

				// Only the first match starts the tick; timerPlaying is not cleared here, so the
				// runnable keeps reposting every 3000 ms.
				if(!timerPlaying) {
					 timeHandler.post(runnable);
					 timerPlaying = true;
				}
				
			}
		}
	}

	private boolean timerPlaying = false;
	private Handler timeHandler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			startConnecting();
			timeHandler.postDelayed(this, 3000);
		}
	};
	/**
	 * Hands every queued device to autoConnectedListener, which must be set once anything is
	 * queued. Only the devices handed on are removed; one queued meanwhile waits for the next tick.
	 */
	public void startConnecting() {
		if(!autoConnectDevices.isEmpty()) {
			
	    	ArrayList<AutoConnectDevice> tmpArray = new ArrayList<AutoConnectDevice>();
	    	for(AutoConnectDevice device : autoConnectDevices) {
	    		autoConnectedListener.KBLEManageAutoConnected(device.device, device.type);
	    		tmpArray.add(device);
	    	}
	    	// Removing just the collected objects, not calling clear(), keeps entries the scan
	    	// added during the loop.
	    	autoConnectDevices.removeAll(tmpArray);
			
		}

	}

	
	public interface KBLEManageListener {
		public void BLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord, int type);
	}
	public interface KBLEManageStopScanListener {
		public void BLEManageStopScan();
	}
	public interface KBLEManageAutoConnectedListener {
		public void  KBLEManageAutoConnected(BluetoothDevice device, int type);
	}
	public interface KBLEManageRefreshViewListener {
		public void KBLEManageRefreshView(String mac);
	}
	public void setKBLEManageAutoConnectedListener(KBLEManageAutoConnectedListener listener) {
		this.autoConnectedListener = listener;
	}
	private KBLEManageAutoConnectedListener autoConnectedListener = null;
	
	/**
	 * arrayEncode[0] is both key and check byte: each of the next arrayLengh bytes is XORed with
	 * it into arrayDecode, and the result is true when CRC_Checksum of the decoded bytes equals
	 * it. arrayEncode needs arrayLengh + 1 bytes.
	 */
	private boolean arrayCrcDecode(int arrayLengh, byte[] arrayEncode, byte[] arrayDecode) {
		boolean checkout = false;
		for (int idx = 0; idx < arrayLengh; idx++) {
			arrayDecode[idx] = (byte) (arrayEncode[0] ^ arrayEncode[idx + 1]);
		}
	    byte crcChecksum = CRC_Checksum(arrayLengh, arrayDecode);
		if (crcChecksum == arrayEncode[0]) {
			checkout = true;
		}
		return checkout;
	}
	/**
	 * For each of the arrayLengh input bytes, the inner loop XORs all eight crcPassword bytes into
	 * CRC_Checkout in turn.
	 */
	private byte CRC_Checksum(int arrayLengh, byte[] array) {
		byte CRC_Temp = 0;
		byte[] crcPassword = { 'P', 'L', 'A', 'C', 'E', 'H', 'L', 'D' };
		byte CRC_Checkout = 0;
		for (int i = 0; i < arrayLengh; i++) {
			CRC_Temp = array[i];
			for (int j = 0; j < 8; j++) {
				CRC_Temp = (byte) (CRC_Temp & 1);
				CRC_Checkout = (byte) (crcPassword[j] ^ CRC_Checkout);
				CRC_Temp = (byte) (CRC_Temp >> 1);
			}
		}
		return CRC_Checkout;
	}

	/**
	 * Returns true only when it started the enable request; the activity must pass its
	 * onActivityResult on to onRequestResult.
	 */
	public boolean requestEnable(Activity activity) {
		
		boolean status = false;
		if (!bleAdapter.isEnabled()) {
			status = true;
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(enableBtIntent, REQUEST_CODE);
		}
		
		return status;
	}

	public void onRequestResult(int requestCode, int resultCode, Intent data, Activity activity) {
		// Results for other request codes are ignored; a cancelled enable closes the activity.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_CANCELED) {
				activity.finish();
			}
		}
	}
	
	
	/**
	 * Only logs each bonded device's name and MAC; nothing is returned or kept.
	 */
	public void getBondedDevice() {
		Set<BluetoothDevice> pairedDevices = bleAdapter.getBondedDevices();
		
		if(pairedDevices.size() > 0) {
			for(BluetoothDevice device : pairedDevices) {
				
			Log.d("ledapp", "101010" + device.getName() + "     " + device.getAddress());	
			}
		}
	}
	public void setKBLEManageRefreshViewListener(KBLEManageRefreshViewListener refreshView) {
		refreshViewListener = refreshView;
	}
}

/*
 * Turns Bluetooth LE GATT callbacks into broadcast intents and wraps reads, writes, notification
 * switches and service listing for a GATT handle that the caller passes in. Clients bind to the
 * service and reach the instance through LocalBinder. Its callbacks fire only for connections
 * opened with bleGattCallback. Each broadcast uses one of the ACTION_ strings and carries the
 * device address, so one service can serve several lamps. A connection starts service discovery,
 * and the ACTION_GATT_SERVICES_DISCOVERED broadcast is the point where getSupportedGattServices
 * and notification setup have services to work on. No handle is stored, and each helper logs
 * instead of acting when given a null gatt.
 */
package com.pelmefen.kevin.service;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelmefen.keivn.app.SampleGattAttributes;
import com.pelmefen.kevin.tools.Tools;

import java.util.List;
import java.util.UUID;

public class BLEService extends Service {

    /**
     * Parsed once when the class loads. broadcastUpdate compares each characteristic's UUID
     * against it to decide whether to decode a heart rate or pass raw bytes.
     */
    public final static UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT);

    public final static String ACTION_GATT_CONNECTED = "com.pelmefen.kevin.service.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_CONNECTING = "com.pelmefen.kevin.service.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_DISCONNECTED = "com.pelmefen.kevin.service.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.pelmefen.kevin.service.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GAT_RSSI = "com.pelmefen.kevin.service.RSSI";
    public final static String ACTION_DATA_AVAILABLE = "com.pelmefen.kevin.service.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.pelmefen.kevin.service.EXTRA_DATA";
    public final static String EXTRA_ADDRESS = "com.pelmefen.kevin.service.EXTRA_ADDRESS";

    /**
     * Extra key for the characteristic UUID string. It is only set next to raw byte data, never
     * for heart rate.
     */
    public final static String PELMEFEN_CHARACTERISTIC_ID = "com.pelmefen.kevin.service.characteristic";

    /**
     * Every bind returns this same binder, and getService hands back the running instance, so
     * callers use the service object directly instead of going through IPC.
     */
    private final IBinder kBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BLEService getService(){
            return BLEService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return kBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The default Service implementation returns false, so onRebind is not called when clients
        // bind again.
        return super.onUnbind(intent);
    }


    public BluetoothGattCallback bleGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Stays null for any state other than the three matched, such as STATE_DISCONNECTING,
            // and then no broadcast is sent. The status argument is not checked.
            String intentAction = null;
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                intentAction = ACTION_GATT_CONNECTED;

                // Discovery runs asynchronously. Its result comes back through
                // onServicesDiscovered, which sends the discovery broadcast after this connected
                // one.
                gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                intentAction = ACTION_GATT_CONNECTING;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;

                Log.d("pelmefen","77777777  断开服务");
            }


            if(intentAction!=null){
                if(!intentAction.equals("")){
                    broadcastUpdate(intentAction, gatt);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing is broadcast, so receivers waiting for services get no signal,
            // and only the log shows the status.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, gatt);

            } else {
                Log.w("pelmefen", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // A failed read is only logged, and no ACTION_DATA_AVAILABLE is sent for it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, gatt, characteristic);
            }else{
                Log.d("pelmefen","onCharacteristicRead received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            // Notifications share ACTION_DATA_AVAILABLE with reads. Receivers tell characteristics
            // apart by PELMEFEN_CHARACTERISTIC_ID.
            broadcastUpdate(ACTION_DATA_AVAILABLE, gatt, characteristic);
        }


        // The RSSI value is only logged. The broadcast carries only the address.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

            if(gatt.connect()){

                broadcastUpdate(ACTION_GAT_RSSI, gatt);

                Log.d("pelmefen", "onReadRemoteRssi  : "+rssi);
            }
        }


    };


    /**
     * Every broadcast carries the lamp's address under EXTRA_ADDRESS.
     */
    private void broadcastUpdate(final String action, final BluetoothGatt gatt) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, gatt.getDevice().getAddress());
        sendBroadcast(intent);

    }


    /**
     * For heart rate, EXTRA_DATA is a String. For any other characteristic it is the raw byte[],
     * with the UUID string under PELMEFEN_CHARACTERISTIC_ID.
     */
    private void broadcastUpdate(final String action, final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, gatt.getDevice().getAddress());
        // Special handling for the Heart Rate Measurement characteristic.
        if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            // Offset 0 holds the flags byte of a Heart Rate Measurement value.
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format = -1;
            // Bit 0 of the value's flags byte chooses UINT16 over UINT8. Either way the reading
            // starts at offset 1.
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;

            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;

            }
            // Example: bytes {0x00, 0x48} give flag 0, a UINT8 read at offset 1, and 72, sent as
            // the string "72". Bytes {0x01, 0x48, 0x00} give a little-endian UINT16 at offset 1,
            // which is also 72.
            final int heartRate = characteristic.getIntValue(format, 1);
            Log.d("pelmefen", String.format("Received heart rate: %d", heartRate));
            intent.putExtra(EXTRA_DATA, String.valueOf(heartRate));

        } else {
            final byte[] data = characteristic.getValue();
            // A null or empty value still sends the broadcast, just with no data extras.
            if (data != null && data.length > 0) {

                intent.putExtra(EXTRA_DATA, data);
                intent.putExtra(PELMEFEN_CHARACTERISTIC_ID,characteristic.getUuid().toString());

                Log.w("pelmefen", "22222 返回的数据标识 ：  " + characteristic.getUuid().toString() +"   "+ Tools.byte2Hex(data) );
            }
        }
        sendBroadcast(intent);
    }



    /**
     * Returns nothing. The value arrives later through onCharacteristicRead as an
     * ACTION_DATA_AVAILABLE broadcast. The boolean from readCharacteristic is dropped.
     */
    public void readValue(final BluetoothGattCharacteristic characteristic,final BluetoothGatt gatt){

        if(gatt == null ){

            Log.w("pelmefen","kBluetoothGatt 为没有初始化，所以不能读取数据");
        }else{
            gatt.readCharacteristic(characteristic);
        }

    }

    public void writeValue(final BluetoothGattCharacteristic characteristic,final BluetoothGatt gatt){

        if(gatt == null ){
            Log.w("pelmefen", "555555555555 kBluetoothGatt 为没有初始化，所以不能写入数据");

        }else{
            // The write is tried only when gatt.connect() returns true. Otherwise it is logged and
            // dropped. The characteristic must already hold the bytes to send.
            if(gatt.connect()){
                gatt.writeCharacteristic(characteristic);
            }else{

                Log.w("pelmefen", "555555555555 kBluetoothGatt 断开连接 can't write");
            }

        }

    }

    public void setCharacteristicNotification(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {

        if (gatt == null) {

            Log.w("pelmefen", "kBluetoothGatt 为没有初始化，所以不能发送使能数据");
            return;

        }else{
            // Only changes local delivery to onCharacteristicChanged. No descriptor is written to
            // the remote device here.
            gatt.setCharacteristicNotification(characteristic, enabled);
        }
    }


    public List<BluetoothGattService> getSupportedGattServices(BluetoothGatt gatt) {


        if (gatt == null) {

            Log.w("pelmefen","bbbbbbbbbbb gatt is null");
            // Returns null instead of an empty list, so callers must check for null.
            return null;
        }else{
            // Empty until service discovery has finished for this handle.
            return gatt.getServices();
        }
    }

}

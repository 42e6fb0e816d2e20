/*
 * Gives a ListView one row per scanned device, showing its name, MAC and a signal icon picked from
 * the item's rssi. Recycled rows reuse a DeviceItem holder kept as the view's tag.
 */
package com.pelmefen.kevin.kadapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.params.BlueListItem;

import java.util.ArrayList;

public class BAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater factory = null;
	ArrayList<BlueListItem> arraySource = null;
	
	public BAdapter(Context context, ArrayList<BlueListItem> arraySource) {
		this.context = context;
		this.arraySource = arraySource;
		factory = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return arraySource.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the BlueListItem, so callers index arraySource
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DeviceItem deviceItem = null;
		// The three child views are looked up only for a new row; recycled rows take the holder
		// from the tag.
		if(convertView == null) {
			convertView = factory.inflate(R.layout.listitem_device, null);
			deviceItem = new DeviceItem();
			deviceItem.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			deviceItem.deviceAddress = (TextView) convertView.findViewById(R.id.device_address);
			deviceItem.deviceRssi = (ImageView) convertView.findViewById(R.id.device_rssi);
			convertView.setTag(deviceItem);
		}else {
			deviceItem = (DeviceItem) convertView.getTag();
		}
		
		BluetoothDevice device = arraySource.get(position).device;
		int rssiValue = arraySource.get(position).rssi;
		
		String name = device.getName();
		// A null or empty name shows the no_data string instead.
		if(name != null && !name.equals("")) {
			deviceItem.deviceName.setText(name);
		}else {
			deviceItem.deviceName.setText(R.string.no_data);
		}
		
		deviceItem.deviceAddress.setText(device.getAddress());
	
		
		// Lower values get more bars: 70 falls in 65..74 and shows signal04, while 0, negatives
		// and anything from 95 up show signal01.
		if(rssiValue > 0 && rssiValue < 65) {
			deviceItem.deviceRssi.setImageResource(R.drawable.signal05);
		}else if(65 <= rssiValue && rssiValue < 75){
			deviceItem.deviceRssi.setImageResource(R.drawable.signal04);
		}else if(75 <= rssiValue && rssiValue < 85){
			deviceItem.deviceRssi.setImageResource(R.drawable.signal03);
		}else if(85 <= rssiValue && rssiValue < 95){
			deviceItem.deviceRssi.setImageResource(R.drawable.signal02);
		}else {
			deviceItem.deviceRssi.setImageResource(R.drawable.signal01);
		}
		
		
		return convertView;
	}
	
	/**
	 * Caches a row's views so getView skips findViewById on reuse.
	 */
	public class DeviceItem {
		TextView deviceName;
		TextView deviceAddress;
		ImageView deviceRssi;
	}
	
}

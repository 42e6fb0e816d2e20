/*
 * Main screen that binds BLE lamps to slots on the home view and drives them. Scan results from
 * the shared manager fill a list shown in a popup, and picking one creates a LampDevice, registers
 * it with the manager and binds its MAC to the tapped slot. Connection broadcasts then show or
 * hide the slot's Bluetooth marker, save the slot's address and ask the lamp for its color, whose
 * data reply recolors the slot image. A tap toggles power, a long press opens the controller with
 * the slot index as request code, and the bottom bar switches between the home and settings pages.
 */
package com.pelmefen.kevin.ledcontrol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.pelmefen.keivn.app.BLEApp;
import com.pelmefen.keivn.app.KBLEManage;
import com.pelmefen.kevin.kadapter.BAdapter;
import com.pelmefen.kevin.kview.BarController;
import com.pelmefen.kevin.kview.LampHome;
import com.pelmefen.kevin.kview.PopListView;
import com.pelmefen.kevin.kview.SetView;
import com.pelmefen.kevin.params.BLEDevice;
import com.pelmefen.kevin.params.BlueListItem;
import com.pelmefen.kevin.params.LampDevice;
import com.pelmefen.kevin.params.SetItem;
import com.pelmefen.kevin.service.BLEService;
import com.pelmefen.kevin.tools.SharedDataPrefernces;
import com.pelmefen.kevin.tools.SharedSetItemPrefrernces;
import com.pelmefen.kevin.tools.Tools;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements BarController.BarControllerClickListener,LampHome.LampHomeOnclikListener, LampHome.LampHomeOnOffClickListener, KBLEManage.KBLEManageListener, KBLEManage.KBLEManageStopScanListener, PopListView.OnPopListViewClickListener, BLEDevice.BLEBroadcastReceiver, KBLEManage.KBLEManageRefreshViewListener, KBLEManage.KBLEManageAutoConnectedListener {
	
	/**
	 * With vibrate(pattern, -1) this waits 100 ms, vibrates for 100 ms and does not repeat.
	 */
	private long[] pattern = {100,100}; 
	private ViewFlipper flipper=null;
	private BarController bottomBar=null;
	private LinearLayout bottomLinear=null;
	private LampHome homeView=null;
	private Vibrator vibrator;
	private PopListView popListView;
	private BAdapter bleAdapter=null;
	private ArrayList<BlueListItem> arraySource =null;
	/**
	 * Index of the empty slot last tapped, kept until a popup choice binds a device to it.
	 */
	private int lampNumber=0;
	/**
	 * Built while the activity is constructed on the main thread, so the runnables it posts run on
	 * the UI thread.
	 */
	private Handler handler= new Handler();
	/**
	 * The order of addView fixes flipper child 0 as home and child 1 as settings, which
	 * barControllerClick relies on.
	 */
	private void initView()
	{
		flipper=(ViewFlipper) findViewById(R.id.mainFlipper);
		bottomLinear=(LinearLayout) findViewById(R.id.main_bar);
		bottomBar= new BarController(this);
		bottomLinear.addView(bottomBar);
		bottomBar.setOnClick(this);
		homeView= new LampHome(this);
		homeView.setLampHomeOnclickListener(this);
		homeView.setLampHomeOnOffListener(this);
		setView=new SetView(this);
		flipper.addView(homeView);
		flipper.addView(setView);
	}
	
	private SetView setView=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listeners are set before the scan starts, so the first results reach this activity.
		app.manager.setKBLEManagerListener(this);
		app.manager.setKBLEMmanagerStopScanListener(this);
		// The layout must be inflated before initView looks up its views.
		setContentView(R.layout.activity_main);
		arraySource = new ArrayList<BlueListItem>();
		bleAdapter= new BAdapter(this, arraySource);
		initView();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		app.manager.setKBLEManageRefreshViewListener(this);
		app.manager.setKBLEManageAutoConnectedListener(this);
		app.manager.startScanBluetoothDevice();
		
		SharedDataPrefernces prefer= new SharedDataPrefernces(this);
		// On first use the stored slot items are seeded once, and the flag is then cleared so this
		// does not run again.
		if(prefer.getFirstUSE())
		{
			new SharedSetItemPrefrernces(this).setItemArray();
			prefer.setFirstUSE();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		app.manager.requestEnable(this);
		// The old background is dropped and the app's current one set, so a background changed
		// elsewhere shows on return.
		if(flipper.getBackground()!=null)
		{
			flipper.setBackground(null);
		}
		flipper.setBackground(app.getBackground());
		this.homeView.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The manager handles its own requests first, and the lamp slot codes are handled below.
		app.manager.onRequestResult(requestCode, resultCode, data,this);
		// request codes 0..4 come from the lamp controller, one per lamp slot
		if(requestCode>=0&&requestCode<5)
		{
			// The color defaults to 0 when the extra is missing. Only slots whose MAC equals the
			// "pelmefen" extra are recolored.
			int color=data.getIntExtra("_color", 0);
			String address= data.getStringExtra("pelmefen");
			for(LampHome.LampSort mLampSort:homeView.arrayView)
			{
				if(mLampSort.lampMac!=null&&mLampSort.lampMac.equals(address))
				{
					mLampSort.lampImage.setColor(color);
				}
			}
		}
	}

	@Override
	public void barControllerClick(View v, int position) {
		// Flipper child 0 is homeView and child 1 is setView. With two children, showNext and
		// showPrevious both switch to the other one, so LAMPLIST shows home and SET shows settings.
		if(position==LAMPLIST)
		{
			if(flipper.getDisplayedChild()==1)
				flipper.showNext();
		}else if(position==SET)
		{
			if(flipper.getDisplayedChild()==0)
				flipper.showPrevious();
		}
	}

	@Override
	public void lampOnOffClickListener(View v, boolean onOff) {
		// Only connected LampDevices whose MAC is bound to a slot change: on restores
		// lamp.currentColor in the slot, off paints it gray.
		ArrayList<BLEDevice> devices= app.manager.getConnectedArray();
		for(BLEDevice tmpDevice:devices)
		{
			if(tmpDevice instanceof LampDevice)
			{
				LampDevice lamp=(LampDevice) tmpDevice;
				if(lamp.isConnected())
				{
					for(LampHome.LampSort lampView:homeView.arrayView)
					{
						if(lampView.lampMac!=null&&lampView.lampMac.equals(lamp.device.getAddress()))
						{
							if(onOff)
							{
								lamp.onOFFLamp(true);
								lampView.lampImage.setColor(lamp.currentColor);
							}
							else
							{
								lamp.onOFFLamp(false);
								lampView.lampImage.setColor(Color.GRAY);
							}
						}
					}
					
				}
			}
		}
	}

	@Override
	public void lampHomeClick(View v, int position) {
		// A bound slot toggles its lamp from onOffState, and an empty slot opens the scan popup
		// instead.
		LampHome.LampSort lampView=homeView.arrayView.get(position);
		Log.d("pelmefen","lamp ble onclick    "+lampView.lampMac);
		if(lampView.lampMac!=null)
		{
			for(BLEDevice tmpdevice: app.manager.getConnectedArray())
			{
				if(lampView.lampMac.equals(tmpdevice.device.getAddress()))
				{
					LampDevice tmpLamp=(LampDevice) tmpdevice;
					if(tmpLamp.onOffState)
					{
						tmpLamp.onOFFLamp(false);
						lampView.lampImage.setColor(Color.GRAY);
					}
					else
					{
						tmpLamp.onOFFLamp(true);
						lampView.lampImage.setColor(tmpLamp.currentColor);
					}
				}
			}
		}
		else
		{
			// Old results are cleared before scanning again, so the popup lists only the new scan.
			lampNumber=position;
			popListView= new PopListView(this, arraySource, bleAdapter, homeView);
			popListView.setOnPopListViewListener(this);
			if(!arraySource.isEmpty())
				arraySource.clear();
			app.manager.startScanBluetoothDevice();
		}
	}

	@Override
	public void lampHomeLongClick(View v, int position) {
		if(homeView.arrayView.get(position).lampMac!=null)
		{
			Intent intent= new Intent(this,LampControllerActivity.class);
			intent.putExtra(BLEApp.CONTROLLER_LAMP_MAC, this.homeView.arrayView.get(position).lampMac);
			// The slot position becomes the request code, which onActivityResult accepts for 0 to
			// 4.
			startActivityForResult(intent, position);
			// One short pulse confirms the long press.
			vibrator.vibrate(pattern, -1);
		}
	}

	@Override
	public void BLEManageStopScan() {
		app.manager.scanStop();
	}
	
	@Override
	public void BLEManageListener(BluetoothDevice device, int rssi,
			byte[] scanRecord, int lampType) {
		// Every scan callback appends an item, and repeated reports of one device are not merged.
		// The scan may call from a Bluetooth thread, so the item is added on the UI thread, where
		// the list reads it.
		final BlueListItem listItem= new BlueListItem();
		listItem.device=device;
		listItem.rssi=rssi;
		listItem.scanRecord=scanRecord;
		listItem.lampType=lampType;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				arraySource.add(listItem);
				bleAdapter.notifyDataSetChanged();
			}
		});
		Log.d("pelmefen", device.getAddress());
	}

	@Override
	public void onPopListViewBtnClick(int position) {
	
	}

	@Override
	public void onPopListViewItemClick(int position) {
		// The position indexes arraySource, the same list the adapter shows.
		BlueListItem listItem= arraySource.get(position);
		Log.d("pelmefen","999 "+listItem.device.getName());
		LampDevice device = new LampDevice(this, listItem.device);
		device.setLampType(listItem.lampType);
		device.setBLEBroadcastDelegate(MainActivity.this);
		app.manager.addConnectedArray(device);
		// Binds only while the manager holds at most four devices and the slot is still empty. For
		// example, a fifth device makes the size 5, so it stays connected but gets no slot.
		if(app.manager.getConnectedArray().size()<=4&&homeView.arrayView.get(lampNumber).lampMac==null)
		{
			homeView.arrayView.get(lampNumber).lampMac=device.device.getAddress();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent,String macData,String uuidString) {
		final String action = intent.getAction();
		if (BLEService.ACTION_GATT_CONNECTED.equals(action)) {
			displayLampView(macData, View.VISIBLE);
			Log.d("pelmefen","55 service   连接完成");
        } else if (BLEService.ACTION_GATT_CONNECTING.equals(action)) {
        	
        	Log.d("pelmefen","55 service   连接中");
        } else if (BLEService.ACTION_GATT_DISCONNECTED.equals(action)) {
    	
        	// A disconnect passes INVISIBLE, which only disables the marker and leaves the slot's
        	// MAC bound.
        	displayLampView(macData, View.INVISIBLE);
        } else if (BLEService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
        	Log.d("pelmefen","55 service   显示所有的服务");
        	readLampColor(macData);
        } else if (BLEService.ACTION_DATA_AVAILABLE.equals(action)) {
            // The characteristic UUID picks the route: ffb2 data recolors the slot, and ffb6 and
            // ffb5 data are only logged in hex.
            if(uuidString.contains("ffb6"))
            {
            	Log.d("pelmefen","22222 uuid"+Tools.byte2Hex(intent.getByteArrayExtra(BLEService.EXTRA_DATA)));
            }else if(uuidString.contains("ffb2"))
            {
            	displayLampViewColor(macData, intent.getByteArrayExtra(BLEService.EXTRA_DATA));
            }else if(uuidString.contains("ffb5"))
            {
            	Log.d("pelmefen","333333 current  :  "+Tools.byte2Hex(intent.getByteArrayExtra(BLEService.EXTRA_DATA)));
            }
            	
        }
	}
	
	private void readLampColor(final String macData)
	{
		// Waits 200 ms, then sends a color read to the connected lamp with this address. It is
		// called both on connect (through displayLampView) and on service discovery, so one
		// connection can send two reads.
		handler.postDelayed(new Runnable() {
			public void run() {
				for(BLEDevice device: app.manager.getConnectedArray())
				{
					if(device instanceof LampDevice)
					{
						LampDevice lampDevice= (LampDevice) device;
						if(lampDevice.device.getAddress().equals(macData))
						{
							lampDevice.sendReadCurrentColor();
							Log.d("pelmefen", "55555555555   lampChangeColor  macData : "+macData+"  lampName: "+lampDevice.deviceName);
						}
					}
				}
			}
		}, 200);
	}
	
	private void displayLampView(String macData,int state)
	{
		// Counts slots in arrayView order, so the saved index is the slot's position. For example,
		// a MAC in the third slot is saved with count 2.
		int count=0;
		for(LampHome.LampSort tmp:this.homeView.arrayView)
		{
			if(tmp.lampMac!=null&&tmp.lampMac.equals(macData))
			{
				switch (state) {
				case View.VISIBLE:
					tmp.blueLog.setVisibility(state);
					readLampColor(macData);
					break;
				case View.INVISIBLE:
					tmp.blueLog.setEnabled(false);
					break;
				case View.GONE:
					tmp.blueLog.setVisibility(state);
					tmp.lampImage.setColor(Color.GRAY);
					break;
				default:
					break;
				}
				// The address is saved for every matching state, including GONE.
				new SharedSetItemPrefrernces(this).addItemAddress(count, macData);	
			}
			count++;
		}
	}
	
	private void displayLampViewColor(String macData,byte[] rgb)
	{
		Log.d("pelmefen", "33333  rgb "+Tools.byte2Hex(rgb));
		for(LampHome.LampSort tmp:this.homeView.arrayView)
		{
			Log.d("pelmefen", "33333  mac tmp "+tmp.lampMac);
			if(tmp.lampMac!=null)
			{
				if(tmp.lampMac.equals(macData))
				{
					// Three bytes give RGB, and masking with 0xFF turns a signed byte such as -1
					// into 255. Two bytes show white, and any other length leaves the color
					// unchanged.
					if(rgb.length==3)
					{
						int color=Color.rgb(rgb[0]&0xFF, rgb[1]&0xFF, rgb[2]&0xFF);
						tmp.lampImage.setColor(color);
					}
					else if(rgb.length==2)
						tmp.lampImage.setColor(Color.WHITE);
				}
			}	
		}
	}
	
	@Override
	public void KBLEManageRefreshView(String address) {
		// GONE runs while the MAC is still bound, so the marker is hidden and the slot grayed
		// before the first matching slot is unbound.
		displayLampView(address, View.GONE);
		for(LampHome.LampSort sort:homeView.arrayView)
		{
			if(sort.lampMac!=null&&sort.lampMac.equals(address))
			{
				 sort.lampMac=null;
				 break;
			}
		}
	}
	
	@Override
	public void KBLEManageAutoConnected(final BluetoothDevice device, int lampType) {
		Log.w("pelmefen", "33333333333333  device type ： "+device.getAddress());
		LampDevice autoDevice= new LampDevice(this, device);
		autoDevice.setLampType(lampType);
		autoDevice.setBLEBroadcastDelegate(this);
		app.manager.addConnectedArray(autoDevice);
		final ArrayList<SetItem> setItems=new SharedSetItemPrefrernces(this).getArray();
		
		// Posted to the UI handler because it changes views.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// find the saved slot for this address
				int position=0;
				for(SetItem item:setItems)
				{
					Log.w("pelmefen", "5555555555555 number lampView 的编号  "+item.numberID+"        "+item.address);
					if(item.address.equals(device.getAddress()))
					{
						Log.w("pelmefen", "5555555555555lampView 的编号  "+item.numberID);
						break;
					}
					position++;
				}
				
				if(position<4)
				{
					homeView.arrayView.get(position).lampMac=device.getAddress();
					homeView.arrayView.get(position).blueLog.setVisibility(View.VISIBLE);
				}

			}
		});
		
	}
}

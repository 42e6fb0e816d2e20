/*
 * Builds one timer row, for switching the lamp either on or off, with an on/off switch, a time
 * field edited through a time-picker popup, and three mutually exclusive fade buttons. The switch
 * shows or hides the time and fade rows and sets isTiming; the picker callback stores the chosen
 * hour and minute; fade button taps store the fade mode. Callers read the result through the
 * getters, and the constructor's which argument picks the labels and default time.
 */
package com.pelmefen.kevin.kview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmefen.kevin.kview.PopPickerView.OnPopPickerViewClickListener;
import com.pelmefen.kevin.ledcontrol.R;

import java.util.ArrayList;

public class SetupTimeItem extends LinearLayout implements OnClickListener,
		OnPopPickerViewClickListener {

	/**
	 * Default times: the on timer starts at 8:00 and the off timer at 11:00, applied in
	 * setWhichText.
	 */
	private static final int MINUTE = 0;
	private static final int HOUR_ON = 8;
	private static final int HOUR_OFF = 11;

	public static final int ON_TIME = 0; // 开灯定时
	public static final int OFF_TIME = 1; // 关灯定时

	/**
	 * Fade codes 0, 1 and 2 follow the order of arrayBtns (immediate, 30, 60) and are the values
	 * getFade reports.
	 */
	private static final int RIGHTNOW = 0;
	private static final int _30MINUTE = 1;
	private static final int _60MINUTE = 2;

	private boolean isTiming = false; // 是否正在定时
	/**
	 * Starts at the longest fade, so the first switch-on disables the 60 button, index 2.
	 */
	private byte fade = _60MINUTE; // 渐变方式
	private Context context = null;
	private ArrayList<Button> arrayBtns = null;
	private PopPickerView picker = null;
	private View parentView = null;

	/**
	 * Kept as bytes; hours 0 to 23 and minutes 0 to 59 fit without loss.
	 */
	private byte time_hour; // 选择的时间
	private byte time_minute; // 选择的分钟

	private TextView setupTx;
	private TextView timeTx;

	private RelativeLayout openTimeLayout;
	private RelativeLayout setuptimeTxLayout;
	private RelativeLayout setuptime_item_layout;

	private Button _timeRightNowBtn;
	private Button _30sBtn;
	private Button _60sBtn;

	private ImageButton switchBtn;

	public SetupTimeItem(Context context, View parent, int which) {
		super(context);
		this.context = context;
		parentView = parent;

		LayoutInflater inflater = LayoutInflater.from(this.context);
		inflater.inflate(R.layout.setuptime_item, this, true);

		initView();
		// Must follow initView because it writes into the text views and buttons found there.
		setWhichText(which);
	}

	/**
	 * A which other than ON_TIME or OFF_TIME leaves the layout's own texts and both time fields at
	 * zero.
	 */
	private void setWhichText(int which) {
		if (which == ON_TIME) { // 开灯
			setupTx.setText(R.string.timeon);
			timeTx.setText(R.string.startTime);
			_30sBtn.setText(R.string.lightGradually30);
			_60sBtn.setText(R.string.lightGradually60);

			time_hour = HOUR_ON;
			time_minute = MINUTE;
		} else if (which == OFF_TIME) { // 关灯
			setupTx.setText(R.string.timeoff);
			timeTx.setText(R.string.endTime);
			_30sBtn.setText(R.string.eliminateGradually30);
			_60sBtn.setText(R.string.eliminateGradually60);

			time_hour = HOUR_OFF;
			time_minute = MINUTE;
		}
	}

	private void initView() {
		openTimeLayout = (RelativeLayout) findViewById(R.id.openTimeLayout);
		setuptimeTxLayout = (RelativeLayout) findViewById(R.id.setuptimeTxLayout);
		setuptime_item_layout = (RelativeLayout) findViewById(R.id.setuptime_item_layout);

		openTimeLayout.setOnClickListener(this);
		setuptimeTxLayout.setOnClickListener(this);
		setuptime_item_layout.setOnClickListener(this);

		setupTx = (TextView) findViewById(R.id.setup_text);
		timeTx = (TextView) findViewById(R.id.setup_time);

		_timeRightNowBtn = (Button) findViewById(R.id.setuptime_leftBtn);
		_30sBtn = (Button) findViewById(R.id.setuptime_centerBtn);
		_60sBtn = (Button) findViewById(R.id.setuptime_rightBtn);

		arrayBtns = new ArrayList<Button>(3);
		arrayBtns.add(_timeRightNowBtn);
		arrayBtns.add(_30sBtn);
		arrayBtns.add(_60sBtn);

		_timeRightNowBtn.setOnClickListener(this);
		_30sBtn.setOnClickListener(this);
		_60sBtn.setOnClickListener(this);

		switchBtn = (ImageButton) findViewById(R.id.switchBtn);
		switchBtn.setOnClickListener(this);
	}

	// 某个渐变按钮按下时，只禁用被按下的那个
	public void whichPressed(View btn) {
		// A disabled button marks the selection, so the three act like a radio group: tapping the
		// 30 button disables it and re-enables the other two.
		for (Button b : arrayBtns) {
			if (b == btn) {
				b.setEnabled(false);
			} else {
				b.setEnabled(true);
			}
		}
	}

	// 不显示定时
	public void setNODingShi() {
		// Hides the detail rows and shows the off look without touching isTiming or the fade.
		setVisibleLayout(View.GONE);
		switchBtn.setBackgroundResource(R.drawable.guan);
		openTimeLayout.setBackgroundResource(R.drawable.setuptime_item_click);
	}

	@Override
	public void onClick(View v) {

		if (v == openTimeLayout) { // 开关定时
			setSwitchClick();
		} else if (v == setuptimeTxLayout) { // 定时时间
			// A new popup is built and shown on every tap of the time row.
			picker = new PopPickerView(context, parentView);
			picker.setOnPopPickerViewListener(this);
		} else if (v == setuptime_item_layout) { // 渐开 渐闭

		} else if (v == _timeRightNowBtn) { // 立即
			whichPressed(v);
			fade = RIGHTNOW;
		} else if (v == _30sBtn) {// 30S
			whichPressed(v);
			fade = _30MINUTE;
		} else if (v == _60sBtn) {// 60s
			whichPressed(v);
			fade = _60MINUTE;
		} else if (v == switchBtn) { // 定時開關
			setSwitchClick();
		}
	}

	public void setSwitchClick() {
		// The fade row's visibility is the switch state: visible means timing is on, so each call
		// flips it.
		if (setuptime_item_layout.getVisibility() == View.VISIBLE) {
			setVisibleLayout(View.GONE);
			switchBtn.setBackgroundResource(R.drawable.guan);
			openTimeLayout
					.setBackgroundResource(R.drawable.setuptime_item_click);
			isTiming = false;

		} else {
			setVisibleLayout(View.VISIBLE);
			switchBtn.setBackgroundResource(R.drawable.kai);
			openTimeLayout
					.setBackgroundResource(R.drawable.setuptime_up_item_click);
			// Switching on disables the button of the fade kept, which indexes arrayBtns.
			whichPressed(arrayBtns.get(fade));
			isTiming = true;
		}
	}

	private void setVisibleLayout(int which) {
		setuptimeTxLayout.setVisibility(which);
		setuptime_item_layout.setVisibility(which);
	}

	@Override
	public void onPopPickerViewItemClick(int hourOfDay, int minute) {
		Log.d("pelmefen", "7777 picker time  ： ( " + hourOfDay + ":" + minute
				+ " )");
		// Hour and minute are not zero-padded, so 8 and 5 display as 8:5.
		timeTx.setText(new StringBuilder().append(hourOfDay).append(":")
				.append(minute));

		// The picker supplies 0..23 and 0..59, which these byte casts keep unchanged.
		time_hour = (byte) hourOfDay;
		time_minute = (byte) minute;
	}

	public byte getFade() {
		return fade;
	}

	public byte getTimeHour() {
		return time_hour;
	}

	public byte getTimeMinute() {
		return time_minute;
	}

	public boolean getIsTiming() {
		return isTiming;
	}
}

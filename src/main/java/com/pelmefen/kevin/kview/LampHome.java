/*
 * Home panel for four lamps, inflated from lamp_home_view. Each lamp is a tappable layout holding
 * an image, a name and a hidden connection icon, and the panel also has one shared on/off button.
 * Taps and long presses on a lamp map its layout to a position from 0 to 3 and pass it to
 * LampHomeOnclikListener. The on/off button switches its background between blue and transparent
 * and reports the new state to LampHomeOnOffClickListener. The owner calls onResume to reload lamp
 * names from saved preferences, and calls setColor to tint a lamp's image by position. Both
 * listeners must be set before the user touches the panel.
 */
package com.pelmefen.kevin.kview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.tools.SharedSetItemPrefrernces;
import com.pelmefen.kevin.tools.Tools;

import java.util.ArrayList;

public class LampHome extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {

	public static final int FIRST_LAMP = 0; // 第一个灯桩点击码
	public static final int SECOND_LAMP = 1; // 第二个,依次类推
	public static final int THIRD_LAMP = 2;
	public static final int FORTH_LAMP = 3;

	public static final int ON_OFF = 100; // 全部的开关码

	private Context context = null;
	private TextView title = null;
	private Button bleLog1, bleLog2, bleLog3, bleLog4; // 灯是否已连接的图标
	private Button onOrOff = null; // 全部的开关按钮
	private RelativeLayout onOrOffBg;     //点击时变化颜色的开关按钮背景色
	/**
	 * Starts at 0, which equals Color.TRANSPARENT, so the first on/off click switches the button
	 * on.
	 */
	private int onOffBgColor;
	private LampImageView lampImage1, lampImage2, lampImage3, lampImage4; // 灯桩Image
	private RelativeLayout lampLayout1, lampLayout2, lampLayout3, lampLayout4; // 灯桩RelativeLayout
	private TextView lampText1, lampText2, lampText3, lampText4; // 灯桩Text
	private boolean isAllOpen = false;
	/**
	 * Built by initArrayView in position order 0 to 3. Each entry pairs a lamp's image with its
	 * connection icon, so outside code can reach them by index.
	 */
	public ArrayList<LampSort> arrayView = null; // 放置灯的容器
	private LampHomeOnclikListener listener = null; // 主页接口
	private LampHomeOnOffClickListener onOffClickListener = null;

	/**
	 * lampMac starts as null, and nothing in this class assigns it.
	 */
	public class LampSort { // 灯
		public LampImageView lampImage;
		public Button blueLog;
		public String lampMac;

		public LampSort() {
			lampMac = null;
		}
	}

	/**
	 * 灯点击事件接口
	 */
	public interface LampHomeOnclikListener {
		public void lampHomeClick(View view, int position);

		public void lampHomeLongClick(View view, int position);
	}

	public LampHome(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.lamp_home_view, this,
				true);
		// initView has to run after inflation, because findViewById only finds children that the
		// inflated layout has added.
		initView();
	}

	public void setLampHomeOnclickListener(LampHomeOnclikListener listener) {
		this.listener = listener;
	}

	private void initView() {
		title = (TextView) this.findViewById(R.id.navigateTitle);
		title.setText(R.string.lampList);

		lampImage1 = (LampImageView) this
				.findViewById(R.id.drop_down_item_lamp_img1);
		lampImage2 = (LampImageView) this
				.findViewById(R.id.drop_down_item_lamp_img2);
		lampImage3 = (LampImageView) this
				.findViewById(R.id.drop_down_item_lamp_img3);
		lampImage4 = (LampImageView) this
				.findViewById(R.id.drop_down_item_lamp_img4);

		lampLayout1 = (RelativeLayout) this.findViewById(R.id.lamp_relative1);
		lampLayout2 = (RelativeLayout) this.findViewById(R.id.lamp_relative2);
		lampLayout3 = (RelativeLayout) this.findViewById(R.id.lamp_relative3);
		lampLayout4 = (RelativeLayout) this.findViewById(R.id.lamp_relative4);

		lampText1 = (TextView) this.findViewById(R.id.drop_itemText1);
		lampText2 = (TextView) this.findViewById(R.id.drop_itemText2);
		lampText3 = (TextView) this.findViewById(R.id.drop_itemText3);
		lampText4 = (TextView) this.findViewById(R.id.drop_itemText4);

		bleLog1 = (Button) this.findViewById(R.id.lamp_home_blue1);
		bleLog2 = (Button) this.findViewById(R.id.lamp_home_blue2);
		bleLog3 = (Button) this.findViewById(R.id.lamp_home_blue3);
		bleLog4 = (Button) this.findViewById(R.id.lamp_home_blue4);

		// All four connection icons start hidden. Callers can reach them through blueLog in
		// arrayView.
		bleLog1.setVisibility(View.INVISIBLE);
		bleLog2.setVisibility(View.INVISIBLE);
		bleLog3.setVisibility(View.INVISIBLE);
		bleLog4.setVisibility(View.INVISIBLE);
		
		onOrOffBg = (RelativeLayout) this.findViewById(R.id.lamp_home_onOffBG);
		onOrOff = (Button) this.findViewById(R.id.lamp_home_total_onOff);
		// This class handles clicks for both the on/off button and the lamp layouts, and onClick
		// tells them apart by reference.
		onOrOff.setOnClickListener(this);
		
		lampLayout1.setOnClickListener(this);
		lampLayout2.setOnClickListener(this);
		lampLayout3.setOnClickListener(this);
		lampLayout4.setOnClickListener(this);

		lampLayout1.setOnLongClickListener(this);
		lampLayout2.setOnLongClickListener(this);
		lampLayout3.setOnLongClickListener(this);
		lampLayout4.setOnLongClickListener(this);

		// This has to run after the lookups above, because it copies those view fields into the
		// LampSort entries.
		initArrayView(); // 初始化灯的列阵

	}

	/**
	 * Creates a new preferences helper on each call and reads the names for indices 0 to 3 into
	 * the four text views, in order.
	 */
	public void onResume() {
		SharedSetItemPrefrernces sharedata = new SharedSetItemPrefrernces(
				this.context);
		lampText1.setText(sharedata.getLampName(0)); // 重设名字
		lampText2.setText(sharedata.getLampName(1));
		lampText3.setText(sharedata.getLampName(2));
		lampText4.setText(sharedata.getLampName(3));

	}

	/*
	 * 初始化4盏灯的数组
	 */
	private void initArrayView() {
		arrayView = new ArrayList<LampSort>(4);
		LampSort lamp1 = new LampSort();
		lamp1.blueLog = bleLog1;
		lamp1.lampImage = lampImage1;
		LampSort lamp2 = new LampSort();
		lamp2.blueLog = bleLog2;
		lamp2.lampImage = lampImage2;
		LampSort lamp3 = new LampSort();
		lamp3.blueLog = bleLog3;
		lamp3.lampImage = lampImage3;
		LampSort lamp4 = new LampSort();
		lamp4.blueLog = bleLog4;
		lamp4.lampImage = lampImage4;
		/**初始化颜色**/
		lamp1.lampImage.setColor(Color.GRAY);
		lamp2.lampImage.setColor(Color.GRAY);
		lamp3.lampImage.setColor(Color.GRAY);
		lamp4.lampImage.setColor(Color.GRAY);
		arrayView.add(lamp1);
		arrayView.add(lamp2);
		arrayView.add(lamp3);
		arrayView.add(lamp4);
	}
	/**
	 * 设置颜色
	 * @param position
	 * @param color
	 */
	public void setColor(int position, int color) {
		// A position outside 0 to 3 reaches default and changes nothing.
		switch (position) {
		case LampHome.FIRST_LAMP:
			lampImage1.setColor(color);
			break;
		case LampHome.SECOND_LAMP:
			lampImage2.setColor(color);
			break;
		case LampHome.THIRD_LAMP:
			lampImage3.setColor(color);
			break;
		case LampHome.FORTH_LAMP:
			lampImage4.setColor(color);
			break;

		default:
			break;
		}
	}
	/**
	 * While the button is disabled it takes no clicks, so the on/off listener is not called.
	 */
	public void setONorOff(boolean enabled){
		onOrOff.setEnabled(enabled);
	}

	public void onClick(View v) {
		// Views are compared by reference to find the position. For example, a tap on lampLayout3
		// reports THIRD_LAMP, which is 2.
		if (v == lampLayout1) {
			listener.lampHomeClick(v, LampHome.FIRST_LAMP);
		} else if (v == lampLayout2) {
			listener.lampHomeClick(v, LampHome.SECOND_LAMP);
		} else if (v == lampLayout3) {
			listener.lampHomeClick(v, LampHome.THIRD_LAMP);
		} else if (v == lampLayout4) {
			listener.lampHomeClick(v, LampHome.FORTH_LAMP);
		} else if(v == onOrOff){
			// Toggles the state. Transparent turns blue and reports true; blue turns transparent
			// and reports false. The background changes before the listener is told.
			if(onOffBgColor == Color.TRANSPARENT){
				setonOffBgColor(true);
				onOffClickListener.lampOnOffClickListener(v, true);
			}else{
				setonOffBgColor(false);
				onOffClickListener.lampOnOffClickListener(v, false);
			}
		}else {
			// Only the four lamp layouts and onOrOff have this listener, so this branch only logs.
			Log.d("pelmefen", "无此按钮");
		}
	}

	public boolean onLongClick(View v) {

		if (v == lampLayout1) {
			listener.lampHomeLongClick(v, LampHome.FIRST_LAMP);
		} else if (v == lampLayout2) {
			listener.lampHomeLongClick(v, LampHome.SECOND_LAMP);
		} else if (v == lampLayout3) {
			listener.lampHomeLongClick(v, LampHome.THIRD_LAMP);
		} else if (v == lampLayout4) {
			listener.lampHomeLongClick(v, LampHome.FORTH_LAMP);
		}
		// The long press is consumed, so releasing does not also fire onClick and lampHomeClick.
		return true;
	}
	/**
	 * 设置定时背景颜色
	 * @param on true 蓝色 false 透明
	 */
	private void setonOffBgColor(boolean on){
		// Decodes dingshi_n again on every toggle. Tools.toRoundCorner builds the new background
		// from this bitmap and the chosen colour.
		Bitmap bitmapBg = ((BitmapDrawable) this.getResources()
                .getDrawable(R.drawable.dingshi_n)).getBitmap();
		BitmapDrawable drawable;
		if(on){
		    drawable = new BitmapDrawable(
                    Tools.toRoundCorner(bitmapBg, Color.BLUE));
		    onOffBgColor = Color.BLUE;
		}else{
			 drawable = new BitmapDrawable(
                     Tools.toRoundCorner(bitmapBg,Color.TRANSPARENT));
			 onOffBgColor = Color.TRANSPARENT;
		}
		onOrOffBg.setBackgroundDrawable(drawable);
	}
	/**
	 * 定时点击监听返回
	 */
	public void setLampHomeOnOffListener(
			LampHomeOnOffClickListener onOffClickListener) {
	    // Must be set before the first on/off click, because onClick calls this listener without a
	    // check.
	    this.onOffClickListener = onOffClickListener;
	}
	public interface LampHomeOnOffClickListener{
		public void lampOnOffClickListener(View v, boolean onOff) ;
	}
}

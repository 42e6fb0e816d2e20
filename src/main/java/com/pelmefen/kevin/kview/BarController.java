/*
 * Builds a two-tab bottom bar from the bottombar layout, where each tab is a button and the row
 * layout around it. A click on either view of a tab disables both views of that tab, enables the
 * other tab, and then passes the tab's index to the listener set through setOnClick. At start the
 * first tab is disabled, and its layout is sized to half the screen width. setEnabled() disables
 * every tab at once.
 */
package com.pelmefen.kevin.kview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 *外部调用方法：
 *构造一个此实例对象，setOnClick(this),接口方法：barControllerClick(View v, int position), setEnabled()
 *position:点击了那个按钮（或者那个区域）
 * setEnabled():设置所有按钮为不可点击的状态
 *     
 */
	
public class BarController extends LinearLayout {
	
	private Button firstBtn, secondBtn;
	
	private LinearLayout firstLayout, secondlayout;
	
	private Context context;
	
	/**
	 * Filled in step with arrayBtns, so index i in both lists is the same tab: 0 is home, 1 is
	 * set.
	 */
	private List<LinearLayout> layouts=null;
	
	private List<Button> arrayBtns = new ArrayList<Button>();
	
	private BarControllerClickListener clickListener;
	

	public BarController(Context context) {
		super(context);
		// This list has to exist before initView runs, because initView adds to it and the field
		// starts as null.
		layouts = new ArrayList<LinearLayout>();
		initView(context);
	}

	public void setOnClick(BarControllerClickListener listener){
		this.clickListener = listener;
	}



	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.bottombar, this, true);

		firstBtn = (Button) findViewById(R.id.home_img);
		secondBtn = (Button) findViewById(R.id.set_img);
		firstLayout = (LinearLayout) findViewById(R.id.home_item);
		secondlayout = (LinearLayout) findViewById(R.id.set_item);
		arrayBtns.add(firstBtn);
		arrayBtns.add(secondBtn);
		
		layouts.add(firstLayout);
		layouts.add(secondlayout);
		
		// The layout and the button of tab i each get their own BtnClick holding i, so a click on
		// either view reports the same position, which matches LAMPLIST or SET.
		for(int i=0;i<layouts.size();i++){
			layouts.get(i).setOnClickListener(new BtnClick(i));
			arrayBtns.get(i).setOnClickListener(new BtnClick(i));
		}
		this.setFirstEnabled();
	}
	public interface BarControllerClickListener{
		static final int LAMPLIST = 0;
		static final int SET = 1;
		public void barControllerClick(View v,int position);
	};
	private class BtnClick implements OnClickListener{
		
		private int position = 0;
		public BtnClick(int position){
			this.position = position;
		}
		public void onClick(View v) {
			// A disabled view takes no clicks, so the selected tab can't fire again. For example,
			// clicking position 1 disables pair 1 and re-enables pair 0.
			for(int i=0;i<arrayBtns.size();i++){
				if(i == this.position){
					layouts.get(i).setEnabled(false);
					arrayBtns.get(i).setEnabled(false);
				}else{
					arrayBtns.get(i).setEnabled(true);
					layouts.get(i).setEnabled(true);
				}
			}
			// setOnClick must be called before the first click, because the listener is called
			// here without a check.
			clickListener.barControllerClick(v, position);
		}
		
	}
    /**
     * Disables both buttons and both layouts. Nothing in this class enables them again.
     */
    public void setEnabled(){
    	for(int i=0;i<arrayBtns.size();i++){
			arrayBtns.get(i).setEnabled(false);
			layouts.get(i).setEnabled(false);
		}
    }

	private void setFirstEnabled() {
		
		arrayBtns.get(0).setEnabled(false);
		// Sets the width to half of the display's widthPixels and keeps the current height. On a
		// 1080 px wide screen this gives 540 px. Only the first layout is resized.
		layouts.get(0).setLayoutParams(new LayoutParams(Tools.getDisplayMetrics(context).widthPixels/2,layouts.get(0).getLayoutParams().height));
		layouts.get(0).setEnabled(false);
	}

}

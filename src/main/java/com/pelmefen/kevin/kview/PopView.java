/*
 * Holds the context, parent view and PopupWindow shared by the popup wrappers and applies their
 * common animation, background and placement. Subclasses must assign pop before calling dismiss or
 * either show method.
 */
package com.pelmefen.kevin.kview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.pelmefen.kevin.ledcontrol.R;

public class PopView {

	public Context context = null;
	public PopupWindow pop = null;
	public View popParent = null;

	public PopView(Context c, View p) {
		context = c;
		popParent = p;
	}

	public void dismiss() {
		pop.dismiss();
	}

	public void setPopView() {
		pop.setAnimationStyle(R.style.pop_anim_style);// 添加弹出、弹入的动画
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(popParent, Gravity.CENTER_HORIZONTAL, 0, 0);
		// Called after showAtLocation, so it applies when the window is next shown or updated, not
		// to the window just shown.
		pop.setOutsideTouchable(false);
	}

	public void setPopDownView() {
		pop.setAnimationStyle(R.style.pop_anim_style);// 添加弹出、弹入的动画
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Combining bottom with horizontal centring places the popup along the bottom edge of the
		// parent's window.
		pop.showAtLocation(popParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		pop.setOutsideTouchable(false);
	}
}

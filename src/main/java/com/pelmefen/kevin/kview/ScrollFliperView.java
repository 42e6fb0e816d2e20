/*
 * Wraps a ViewFlipper inflated from scroll_fliper_view and pages it with horizontal swipes.
 * setAdapter fills the flipper with the given images, and onTouchEvent compares the finger's x at
 * ACTION_DOWN with its x at ACTION_UP. Moves in between are ignored, so only where the gesture
 * ends counts.
 */
package com.pelmefen.kevin.kview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.pelmefen.kevin.ledcontrol.R;

import java.util.ArrayList;

/**
 * Pages through images: a swipe to the left shows the next page, a swipe to the right the
 * previous one.
 */
public class ScrollFliperView extends LinearLayout {

	private ViewFlipper flipper = null;
	private float downX = 0;

	public ScrollFliperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.scroll_fliper_view, this, true);
		flipper = (ViewFlipper) findViewById(R.id.viewfliper);
	}

	public void setAdapter(ArrayList<ImageView> pages) {
		// Old pages are removed first, so a second call replaces the pages instead of appending to
		// them.
		flipper.removeAllViews();
		for (ImageView page : pages) {
			flipper.addView(page);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float distance = event.getX() - downX;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// A negative distance means the finger moved left. A move that stays within the system
			// touch slop in either direction, for example 5 px when the slop is 8, flips nothing.
			if (distance < -slop) {
				flipper.showNext();
			} else if (distance > slop) {
				flipper.showPrevious();
			}
			break;
		default:
			break;
		}
		// Returning true for every event, ACTION_DOWN included, is what makes the matching
		// ACTION_UP arrive here.
		return true;
	}
}

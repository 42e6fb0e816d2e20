/*
 * Shows a time-picker popup along the bottom of the parent view and forwards each change of hour
 * or minute to OnPopPickerViewClickListener as it happens, with no confirm step. The popup is
 * built and shown in the constructor, so the listener must be set immediately afterwards.
 */
package com.pelmefen.kevin.kview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.pelmefen.kevin.ledcontrol.R;

// 一个time pick pop
public class PopPickerView extends PopView implements OnTimeChangedListener {

	private OnPopPickerViewClickListener listener = null;

	private TimePicker picker = null;

	public PopPickerView(Context context, View parent) {
		super(context, parent);

		initView();
	}

	public interface OnPopPickerViewClickListener {
		public void onPopPickerViewItemClick(int hour, int minute);
	}

	public void setOnPopPickerViewListener(OnPopPickerViewClickListener l) {
		listener = l;
	}

	private void initView() {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.choose_model_wheel, null);

		picker = (TimePicker) layout.findViewById(R.id.popPicker);
		picker.setOnTimeChangedListener(this);

		pop = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		setPopDownView();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Fires on every step of the picker, so one session can deliver several intermediate
		// times; hourOfDay runs from 0 to 23.
		listener.onPopPickerViewItemClick(hourOfDay, minute);
	}
}

/*
 * Shows a chooser popup that lists rows through a supplied adapter above OK and Cancel buttons,
 * and reports the choice through OnPopListViewClickListener. The constructor builds and shows the
 * popup at once, so the listener has to be registered right after construction, before the user
 * can tap. Button taps report OK or CANCEL and row taps report the row position; either way the
 * popup closes.
 */
package com.pelmefen.kevin.kview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelmefen.kevin.kadapter.BAdapter;
import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.params.BlueListItem;
import com.pelmefen.kevin.tools.Tools;

import java.util.ArrayList;

//一个Item listview pop
public class PopListView extends PopView implements OnClickListener,
		OnItemClickListener {

	public static final int OK = 1;
	public static final int CANCEL = 2;

	private ArrayList<BlueListItem> array = null;
	private Button okBtn = null;
	private Button cancelBtn = null;
	private BAdapter adapter = null;
	private OnPopListViewClickListener listener = null;

	public PopListView(Context context, ArrayList<BlueListItem> arrayList,
			BAdapter adapter, View parent) {
		super(context, parent);

		array = arrayList;
		this.adapter = adapter;

		// Runs last so the inherited context and parent, and the adapter field, are set when the
		// layout is built and shown.
		initView();
	}

	public interface OnPopListViewClickListener {
		public void onPopListViewBtnClick(int which);

		public void onPopListViewItemClick(int which);
	}

	public void setOnPopListViewListener(OnPopListViewClickListener l) {
		listener = l;
	}

	private void initView() {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.choice_lamp_list, null);

		okBtn = (Button) layout.findViewById(R.id.choose_model_ok);
		cancelBtn = (Button) layout.findViewById(R.id.choose_model_cancel);

		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		ListView list = (ListView) layout.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		DisplayMetrics metrics = Tools.getDisplayMetrics(context);
		// The popup takes half the screen height, e.g. a 1920-pixel-tall screen gives a 960-pixel
		// popup; the final true makes it focusable.
		int height = metrics.heightPixels / 2;

		pop = new PopupWindow(layout, LayoutParams.MATCH_PARENT, height, true);
		// pop must be assigned first, since setPopView styles and shows it.
		setPopView();
	}

	@Override
	public void onClick(View view) {

		if (view == okBtn) {
			listener.onPopListViewBtnClick(OK);
		} else if (view == cancelBtn) {
			listener.onPopListViewBtnClick(CANCEL);
		}

		pop.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Closes the popup before reporting the position, the reverse of onClick, which reports
		// first and dismisses afterwards.
		dismiss();
		listener.onPopListViewItemClick(position);
	}
}

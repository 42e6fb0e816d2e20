/*
 * Lists the persisted lamps by name, each row with a delete button. A click tells
 * UnbingAdapterListener about the lamp, removes it from the shared preferences store and from the
 * shown list, then redraws the rows.
 */
package com.pelmefen.kevin.kadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.params.BaseDevice;
import com.pelmefen.kevin.tools.SharedArrayPrefernces;

import java.util.ArrayList;

public class UnbingAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater factory = null;
	ArrayList<BaseDevice> arraySource = null;
	
	public UnbingAdapter(Context context, ArrayList<BaseDevice> arraySource) {
		this.context = context;
		this.arraySource = arraySource;
		factory = LayoutInflater.from(this.context);
	}
	
	
	public interface UnbingAdapterListener {
		public void unbingLampListener(BaseDevice device);
	}
	
	/**
	 * Must be set before any delete button is clicked.
	 */
	private UnbingAdapterListener listener = null;
	
	public void setUnbingListener(UnbingAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return arraySource.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the BaseDevice.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Item item = null;
		if (convertView == null) {
			convertView = factory.inflate(R.layout.unbing_item, null);
			item = new Item();
			item.nameText = (TextView) convertView.findViewById(R.id.unbing_item_mac);
			item.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		// rebind on every call so recycled rows delete their current item
		item.deleteBtn.setOnClickListener(new OnClick(position));

		item.nameText.setText(arraySource.get(position).deviceName);
		return convertView;
	}

	public class Item {
		Button deleteBtn;
		TextView nameText;
	}

	/**
	 * Holds the position the row had when bound; notifyDataSetChanged rebinds the rows, so
	 * positions track each removal.
	 */
	private class OnClick implements View.OnClickListener {
		int position = 0;

		public OnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			BaseDevice base = arraySource.get(position);
			// The listener gets the device before it leaves the stored and shown lists.
			listener.unbingLampListener(base);
			new SharedArrayPrefernces(context).deleteItem(base);
			// Removing by index shifts later items down one; deleting position 1 of three moves
			// the old position 2 to 1.
			arraySource.remove(position);
			notifyDataSetChanged();
		}

	}
}

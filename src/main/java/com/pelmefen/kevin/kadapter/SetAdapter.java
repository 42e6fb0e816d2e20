/*
 * Feeds a settings list one row per SetItem, showing only the item's name. The adapter keeps the
 * caller's own list object rather than a copy, so it counts and reads whatever that list holds
 * when the list asks.
 */
package com.pelmefen.kevin.kadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmefen.kevin.ledcontrol.R;
import com.pelmefen.kevin.params.SetItem;

import java.util.ArrayList;

/**
 * Settings rows, each showing its item's name.
 */
public class SetAdapter extends BaseAdapter {
	private LayoutInflater factory = null;
	ArrayList<SetItem> arraySource = null;

	public SetAdapter(Context context, ArrayList<SetItem> arraySource) {
		this.arraySource = arraySource;
		factory = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arraySource.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only a null one is inflated from set_list_item; the name is
		// set in both cases, so a reused row never keeps the text of the item it showed before.
		if (convertView == null) {
			convertView = factory.inflate(R.layout.set_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.setitem_name)).setText(arraySource.get(position).name);
		return convertView;
	}
}

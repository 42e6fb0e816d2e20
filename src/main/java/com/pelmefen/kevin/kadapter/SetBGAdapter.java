/*
 * Feeds a grid one tile per Drawable, each tile an image view showing that drawable. The adapter
 * keeps the caller's own list object rather than a copy, so it counts and reads whatever that list
 * holds when the grid asks.
 */
package com.pelmefen.kevin.kadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelmefen.kevin.ledcontrol.R;

import java.util.ArrayList;

/**
 * Background tiles, each showing its drawable.
 */
public class SetBGAdapter extends BaseAdapter {
	private LayoutInflater factory = null;
	ArrayList<Drawable> arraySource = null;

	public SetBGAdapter(Context context, ArrayList<Drawable> arraySource) {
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
		// A recycled tile is reused and only a null one is inflated from set_grid_item; the
		// drawable is set in both cases, so a reused tile never keeps the image of the tile it
		// showed before.
		if (convertView == null) {
			convertView = factory.inflate(R.layout.set_grid_item, null);
		}
		((ImageView) convertView.findViewById(R.id.image)).setImageDrawable(arraySource.get(position));
		return convertView;
	}
}

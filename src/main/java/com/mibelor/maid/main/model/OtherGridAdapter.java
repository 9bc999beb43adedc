/*
 * Backs a grid view with a list of OtherGridItem and shows each item's display text in one
 * TextView per cell. addItem and removeItem change the list given to the constructor in place,
 * then call notifyDataSetChanged so the grid redraws. getView reads each cell's item through
 * getItemAt.
 */
package com.mibelor.maid.main.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class OtherGridAdapter extends BaseAdapter {

	public List<OtherGridItem> items;
	private Context context;
	private View itemView;
	private TextView textView;

	public OtherGridAdapter(Context context, List<OtherGridItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Returns null for a null or empty list. Otherwise List.get throws IndexOutOfBoundsException
	 * when position is outside 0..size-1.
	 */
	public OtherGridItem getItemAt(int position) {
		if (items == null || items.size() == 0)
			return null;
		return items.get(position);
	}

	public List<OtherGridItem> getItems() {
		return items;
	}

	public void addItem(OtherGridItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(int index) {
		items.remove(index);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A layout is obtained on every call and convertView is not reused, so itemView and
		// textView only hold the cell built last.
		itemView = ResourceUtil.getLayoutByName(context, "item_jrtt_other_grid");

		textView = (TextView) itemView.findViewById(ResourceUtil.getIdByName(context, ""));
		OtherGridItem item = getItemAt(position);
		textView.setText(item.getDisplayText());
		return itemView;
	}
}

package com.mibelor.maid.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Phones found by the data-move search (layout item_move_device): name and a mark on the one that
 * is selected.
 */
public class DeviceListAdapter extends BaseAdapter {
    private final Context context;
    private List<DeviceSearcher.DeviceItem> items;

    public DeviceListAdapter(Context context, List<DeviceSearcher.DeviceItem> items) {
        this.context = context;
        setItems(items);
    }

    public List<DeviceSearcher.DeviceItem> getItems() {
        return items;
    }

    public void setItems(List<DeviceSearcher.DeviceItem> items) {
        this.items = items == null ? new ArrayList<DeviceSearcher.DeviceItem>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = ResourceUtil.inflateLayout(context, "item_move_device");
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_device_name"));
            holder.checked = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_device_checked"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        DeviceSearcher.DeviceItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.checked.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class Holder {
        TextView name;
        ImageView checked;
    }
}

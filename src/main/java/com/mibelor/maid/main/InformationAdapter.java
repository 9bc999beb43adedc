package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.airpush.PushDbHelper;
import com.mibelor.maid.main.model.ResourceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows of the message centre (layout item_information_center). Read and delete are written through to the
 * push database, keyed by type and time.
 */
public class InformationAdapter extends BaseAdapter {
    private final Context context;
    private final List<InformationItem> items;

    public InformationAdapter(Context context, List<InformationItem> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<InformationItem>() : items;
    }

    public List<InformationItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public InformationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = ResourceUtil.inflateLayout(context, "item_information_center");
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_title"));
            holder.content = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_content"));
            holder.date = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_date"));
            holder.unread = convertView.findViewById(ResourceUtil.getId(context, "iv_red_point"));
            holder.checkBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(context, "cb_box"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final InformationItem item = items.get(position);
        if (holder.title != null) {
            holder.title.setText(item.getTitle());
        }
        if (holder.content != null) {
            holder.content.setText(item.getContent());
        }
        if (holder.date != null) {
            holder.date.setText(item.getDate());
        }
        if (holder.unread != null) {
            holder.unread.setVisibility(item.isRead() ? View.INVISIBLE : View.VISIBLE);
        }
        if (holder.checkBox != null) {
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.isSelected());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setSelected(isChecked);
                }
            });
        }
        return convertView;
    }

    public void unselectAll() {
        for (InformationItem item : items) {
            item.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public void markAllRead() {
        for (InformationItem item : items) {
            setRead(item);
        }
        notifyDataSetChanged();
    }

    public void markSelectedRead() {
        for (InformationItem item : items) {
            if (item.isSelected()) {
                setRead(item);
            }
        }
        notifyDataSetChanged();
    }

    public void markRead(String type, int time) {
        for (InformationItem item : items) {
            if (TextUtils.equals(type, item.getType()) && item.getTime() == time) {
                setRead(item);
            }
        }
        notifyDataSetChanged();
    }

    public void removeSelected() {
        Iterator<InformationItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            InformationItem item = iterator.next();
            if (item.isSelected()) {
                PushDbHelper.getInstance(context).deleteData(item.getType(), item.getTime());
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    private void setRead(InformationItem item) {
        if (!item.isRead()) {
            item.setRead(true);
            PushDbHelper.getInstance(context).updateShowOrRead(item.getType(), item.getTime(), "read", 1);
        }
    }

    private static class ViewHolder {
        TextView title;
        TextView content;
        TextView date;
        View unread;
        CheckBox checkBox;
    }
}

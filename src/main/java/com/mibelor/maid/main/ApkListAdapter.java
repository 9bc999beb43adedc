package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.main.model.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The APKs of a data move in the install dialog (layout item_install_apk): icon, label and a tick
 * that follows ApkBean.isChecked. The list is the caller's, so removals there show after
 * notifyDataSetChanged.
 */
public class ApkListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ApkBean> items;

    public ApkListAdapter(Context context, ArrayList<ApkBean> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<ApkBean>() : items;
    }

    public List<ApkBean> getItems() {
        return items;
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
            convertView = ResourceUtil.inflateLayout(context, "item_install_apk");
            holder = new Holder();
            holder.icon = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_apk_icon"));
            holder.name = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_apk_name"));
            holder.check = (CheckBox) convertView.findViewById(ResourceUtil.getId(context, "cb_apk_check"));
            // the row click toggles the bean; the box only shows it
            holder.check.setClickable(false);
            holder.check.setFocusable(false);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ApkBean bean = items.get(position);
        Bitmap icon = bean.getIconPath() == null ? null : BitmapFactory.decodeFile(bean.getIconPath());
        if (icon != null) {
            holder.icon.setImageBitmap(icon);
        } else {
            holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        holder.name.setText(bean.getName());
        holder.check.setChecked(bean.isChecked());
        return convertView;
    }

    private static class Holder {
        ImageView icon;
        TextView name;
        CheckBox check;
    }
}

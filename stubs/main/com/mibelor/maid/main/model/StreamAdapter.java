// Stand-in for the news SDK's list adapter of feed rows (Toutiao stream).
package com.mibelor.maid.main.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.StreamAd;

import java.util.ArrayList;
import java.util.List;

public class StreamAdapter extends BaseAdapter {
    private final Context context;
    private final StreamAd streamAd;
    private final List<Object> items = new ArrayList<Object>();

    public StreamAdapter(Context context, List<?> list, StreamAd streamAd) {
        this.context = context;
        this.streamAd = streamAd;
        if (list != null) {
            items.addAll(list);
        }
    }

    public void refreshData(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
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

    /** Each row shows the feed item as text; the app's "temp" placeholder item is an empty row. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Object item = items.get(position);
        row.setText(item instanceof StreamInfoBean && ((StreamInfoBean) item).isTemp() ? "" : String.valueOf(item));
        return row;
    }
}

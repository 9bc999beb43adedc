// Stand-in for the news SDK's list adapter of feed rows (Toutiao stream).
package com.mibelor.maid.main.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.kxqp.stream.impl.StreamAd;

import java.util.ArrayList;
import java.util.List;

public class StreamAdAdapter extends BaseAdapter {
    private final Context context;
    private final StreamAd streamAd;
    private final List<Object> items = new ArrayList<Object>();

    public StreamAdAdapter(Context context, List<?> list, StreamAd streamAd) {
        this.context = context;
        this.streamAd = streamAd;
        if (list != null) {
            items.addAll(list);
        }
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

    /** Each row shows the feed item as text. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setText(String.valueOf(items.get(position)));
        return row;
    }
}

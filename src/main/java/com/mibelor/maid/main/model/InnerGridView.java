package com.mibelor.maid.main.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mibelor.maid.main.CellInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid inside a folder view: shows the folder's cells (icon above label) and reports taps to
 * its GridCallback. While faded (the folder title is being edited) taps are ignored.
 */
public class InnerGridView extends GridView {
    private final List<CellInfo> cells = new ArrayList<>();
    private final CellAdapter adapter = new CellAdapter();
    private GridCallback callback;
    private boolean faded;

    public InnerGridView(Context context) {
        this(context, null);
    }

    public InnerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!faded && callback != null && position < cells.size()) {
                    callback.onCellClick(cells.get(position), position);
                }
            }
        });
    }

    public void setList(List<CellInfo> list) {
        cells.clear();
        if (list != null) {
            cells.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void setFaded(boolean faded) {
        this.faded = faded;
    }

    /** Back to the normal state: not faded, scrolled to the first cell. */
    public void reset() {
        faded = false;
        setAlpha(1f);
        setSelection(0);
    }

    public void setInnerCallbcak(GridCallback callback) {
        this.callback = callback;
    }

    private class CellAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cellView = (TextView) convertView;
            if (cellView == null) {
                cellView = new TextView(getContext());
                cellView.setGravity(Gravity.CENTER_HORIZONTAL);
                cellView.setSingleLine(true);
            }
            CellInfo cell = cells.get(position);
            cellView.setText(cell.getTitle());
            cellView.setCompoundDrawablesWithIntrinsicBounds(null, cell.getIcon(), null, null);
            return cellView;
        }
    }
}

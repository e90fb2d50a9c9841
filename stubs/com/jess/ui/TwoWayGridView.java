/*
 * Stand-in for the TwoWayGridView library (com.jess.ui), which is not served here: a grid of the
 * adapter's cells, four to a row, built on the framework's GridView, that reports item clicks.
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {
    private final GridView gridView;

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridView = new GridView(context);
        gridView.setNumColumns(4);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    @Override
    public ListAdapter getAdapter() {
        return gridView.getAdapter();
    }

    public void setSelector(int resId) {
        gridView.setSelector(resId);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(TwoWayGridView.this, view, position, id);
            }
        });
    }
}

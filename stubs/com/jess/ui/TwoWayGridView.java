/*
 * Stand-in for the TwoWayGridView library (com.jess.ui), which is not served here: a horizontal
 * grid of the adapter's cells, four rows per column (cell i at column i / 4, row i % 4), the
 * columns side by side and scrolling sideways (and down) when they do not fit. Like the
 * framework's grids, it reports item clicks with the cell's adapter position and gives no item
 * click to a cell that is itself focusable.
 */
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {
    private static final int NUM_ROWS = 4;
    private static final int CELL_SIZE_DP = 104;

    private final LinearLayout columns;
    private final List<View> cells = new ArrayList<>();
    private ListAdapter adapter;
    private OnItemClickListener listener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutCells();
        }

        @Override
        public void onInvalidated() {
            layoutCells();
        }
    };

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scrollView = new ScrollView(context);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        columns = new LinearLayout(context);
        horizontalScrollView.addView(columns);
        scrollView.addView(horizontalScrollView);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // A null adapter throws in this stub; the library's grid accepts null.
        adapter.registerDataSetObserver(observer);
        layoutCells();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * This stub ignores the selector resource, which the library's grid draws.
     */
    public void setSelector(int resId) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Binds every cell again, reusing the cell views as the framework's grids recycle them. */
    private void layoutCells() {
        for (int i = 0; i < columns.getChildCount(); i++) {
            ((ViewGroup) columns.getChildAt(i)).removeAllViews();
        }
        columns.removeAllViews();
        int size = Math.round(CELL_SIZE_DP * getResources().getDisplayMetrics().density);
        LinearLayout column = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i % NUM_ROWS == 0) {
                column = new LinearLayout(getContext());
                column.setOrientation(LinearLayout.VERTICAL);
                columns.addView(column);
            }
            final int position = i;
            View cell = adapter.getView(i, i < cells.size() ? cells.get(i) : null, column);
            if (i < cells.size()) {
                cells.set(i, cell);
            } else {
                cells.add(cell);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && !view.hasExplicitFocusable()) {
                        listener.onItemClick(TwoWayGridView.this, view, position, adapter.getItemId(position));
                    }
                }
            });
            column.addView(cell, new LinearLayout.LayoutParams(size, size));
        }
    }
}

/*
 * Binds cursor rows to list items: each new view is inflated from item_step with a StepViewHolder
 * kept as its tag, and each bind turns the current row into a Step and passes it to that holder.
 */
package com.talsazo.unmillonen60sDemo.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.data.model.Step;

public class StepCursorAdapter extends CursorAdapter {
    private static final String TAG = "StepCursorAdapter";

    Context context;
    LayoutInflater layoutInflater;

    public StepCursorAdapter(Context context) {
        // Starts with no cursor and with auto-requery off, so the list stays empty until a cursor
        // is given to the adapter.
        super(context, null, false);
        this.context = context;
        this.layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = layoutInflater.inflate(R.layout.item_step, null);
        // The holder is built once per inflated view, so its child lookups are not repeated when a
        // view is reused for another row.
        convertView.setTag(new StepViewHolder(convertView, context));
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((StepViewHolder) view.getTag()).populateView(Step.toObject(cursor));
    }

}

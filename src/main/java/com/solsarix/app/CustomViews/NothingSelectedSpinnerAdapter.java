/*
 * Wraps another SpinnerAdapter and shifts every position by EXTRA: position 0 is a placeholder
 * inflated from nothingSelectedLayout, and position n maps to the wrapped adapter's n - 1. Counts,
 * items, ids and stable-id support are passed through with that offset. Observers are registered
 * on the wrapped adapter, so its data changes reach the spinner directly.
 */
package com.solsarix.app.CustomViews;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Puts a "nothing selected" row (its own layout) before the rows of the wrapped adapter, so the
 * spinner starts on it; the wrapped rows move down by one. The extra row is not offered in the
 * drop-down.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    private static final int EXTRA = 1;
    private final SpinnerAdapter adapter;
    private final int nothingSelectedLayout;
    private final LayoutInflater layoutInflater;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, Context context) {
        this.adapter = spinnerAdapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0)
            return layoutInflater.inflate(nothingSelectedLayout, parent, false);
        // null is passed instead of convertView: with a single view type the spinner may hand back
        // the placeholder view, which the wrapped adapter cannot reuse.
        return adapter.getView(position - EXTRA, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A blank View fills the drop-down's first slot; isEnabled(0) being false keeps it from
        // being chosen.
        if (position == 0)
            return new View(layoutInflater.getContext());
        return adapter.getDropDownView(position - EXTRA, null, parent);
    }

    @Override
    public int getCount() {
        return adapter.getCount() + EXTRA;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Position 0 gets id -1; position 3 gets the wrapped adapter's id for its position 2.
        return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // The placeholder row always exists, so the adapter is never reported empty, even when the
        // wrapped one has no rows.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }
}

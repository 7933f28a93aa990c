/*
 * Adapts a list of modules to a ListView, one plain text row per module showing its label. The
 * constructor keeps the caller's list itself, so later changes to it show once the adapter is told
 * the data changed.
 */
package com.allerio.android.adapters.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnelio.android.db.config.GenieMobileModule;

import java.util.ArrayList;

/**
 * A row per module, showing its label.
 */
public class MyEventAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<GenieMobileModule> mModules;

    public MyEventAdapter(Context context, ArrayList<GenieMobileModule> modules) {
        mContext = context;
        mModules = modules;
    }

    @Override
    public int getCount() {
        return mModules.size();
    }

    @Override
    public GenieMobileModule getItem(int position) {
        return mModules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Otherwise the platform's one-line item layout is
        // inflated without attaching it, and its root is the TextView.
        final TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(getItem(position).getLabel());
        return row;
    }
}

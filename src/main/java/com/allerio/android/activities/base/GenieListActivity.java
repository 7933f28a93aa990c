package com.allerio.android.activities.base;

import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A screen whose layout holds a list with the id android.R.id.list.
 */
public abstract class GenieListActivity extends GenieBaseActivity {

    public ListView getListView() {
        // Looked up on each call; null until a layout holding the list is set, so setListAdapter
        // needs setContentView first.
        return (ListView) findViewById(android.R.id.list);
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }
}

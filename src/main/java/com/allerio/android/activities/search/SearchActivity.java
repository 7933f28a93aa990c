/*
 * Shows a searchable list built from one SQL query over the infopages table. The search intent's
 * query text becomes the action bar title and a LIKE pattern, and the matching rows feed a cursor
 * adapter. A tapped row is handed to the shared entity navigation. The cursor is kept in a field
 * so onDestroy can close it.
 */
package com.allerio.android.activities.search;

import android.app.SearchManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieListActivity;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.utils.intents.Navigation;

/**
 * The app's search: the info pages whose name holds the query; a row opens its page.
 */
public class SearchActivity extends GenieListActivity implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreate and closed in onDestroy; the list adapter reads from it in between, so it
     * must stay open while the list shows.
     */
    private Cursor mResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIUtils.getAppropriateLayout(UIUtils.Layout.GENERIC_LIST, this));
        final String query = getIntent().getStringExtra(SearchManager.QUERY);
        getActionbarCommon().setTitle(query);
        // id is aliased to _id because cursor adapters need that column, and the constant entity
        // column tags each row with its table. A null query gives the pattern "%%", which matches
        // every non-null name, and "ab" gives "%ab%". Any % or _ in the query acts as a wildcard.
        mResults = getDatabase().getReadableDatabase().rawQuery(
                "SELECT id AS _id, name, 'infopages' AS entity FROM infopages WHERE name LIKE ? ORDER BY name COLLATE NOCASE",
                new String[] { "%" + (query == null ? "" : query) + "%" });
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, mResults, new String[] { "name" },
                new int[] { android.R.id.text1 }, 0));
        getListView().setEmptyView(findViewById(R.id.list_empty));
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Navigation.onEntityItemClick(this, parent, view, position, id);
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed here, before the superclass tears the activity down.
        close(mResults);
        super.onDestroy();
    }
}

/*
 * Lists activity stream posts from the local database through a cursor adapter, highest id first.
 * The display mode picks the WHERE clause in query, and setting a new mode swaps in a fresh
 * cursor. A tap passes the row's id to the hosting activity, which must implement
 * ActivityStreamHost.
 */
package com.allerio.android.fragments.activitystream;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.allerio.android.activities.activitystream.ActivityStreamHost;
import com.allerio.android.activities.activitystream.activities.ActivitystreamActivity.DISPLAY_MODES;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.security.VisitorLoginManager;

/**
 * The posts that the live sync stored, filtered by the display mode, for when the server cannot
 * be reached.
 */
public class ActivityStreamCursorListFragment extends ListFragment {

    /**
     * ALL until setDisplayMode is called. Any mode without its own case, ALL included, shows every
     * row.
     */
    private DISPLAY_MODES mDisplayMode = DISPLAY_MODES.ALL;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, query(),
                new String[] { "author", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0));
    }

    /**
     * Before onActivityCreated there is no adapter, so only the mode is stored and the first query
     * uses it. changeCursor also closes the old cursor.
     */
    public void setDisplayMode(DISPLAY_MODES mode) {
        mDisplayMode = mode;
        if (getListAdapter() != null) {
            ((SimpleCursorAdapter) getListAdapter()).changeCursor(query());
        }
    }

    private Cursor query() {
        final Bundle args = getArguments();
        // Read on every query, so MINE follows whoever is logged in now.
        final String visitor = String.valueOf(VisitorLoginManager.instance().getVisitorId());
        final String where;
        final String[] whereArgs;
        switch (mDisplayMode) {
            case FAV:
                where = "favourited=1";
                whereArgs = null;
                break;
            case MINE:
                where = "visitorId=?";
                whereArgs = new String[] { visitor };
                break;
            // ENTITY needs the fragment's arguments to hold "entity" and "entity_id".
            case ENTITY:
                where = "entity=? AND entityId=?";
                whereArgs = new String[] { args.getString("entity"), String.valueOf(args.getLong("entity_id")) };
                break;
            default:
                where = null;
                whereArgs = null;
        }
        // id is aliased to _id, which the cursor adapter requires. It becomes the id passed to
        // onListItemClick.
        return DataStoreSingleton.getInstance(getActivity()).getDB().getReadableDatabase()
                .query("activitystream", new String[] { "id AS _id", "author", "text" }, where, whereArgs, null, null, "id DESC");
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        ((ActivityStreamHost) getActivity()).openActivityStreamDetailsActivity(id);
    }
}

/*
 * Fetches activity stream posts from the server on a background thread and shows them in a simple
 * list. Each fetch takes a number from mLatestFetch. Its result is posted to the UI thread and
 * dropped unless it is still the latest, so a slow older answer never replaces a newer one. A
 * failed fetch asks the host to switch to offline. A swipe, or a call to
 * startPullToRefreshLiveSync, also asks for a live sync of messages. The host activity must
 * implement ActivityStreamHost.
 */
package com.allerio.android.fragments.activitystream;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.activitystream.ActivityStreamHost;
import com.allerio.android.activities.activitystream.activities.ActivitystreamActivity.DISPLAY_MODES;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.common.net.providers.CommonNetworkPersister;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity stream's posts for the display mode, fetched from the server; the host switches to
 * the stored posts when the server cannot be reached. ENTITY takes "entity" and "entity_id" from
 * the arguments.
 */
public class ActivityStreamOnlineListFragment extends ListFragment {

    /**
     * Backing list of the SimpleAdapter; each map holds "id", "author" and "text". It is only
     * rewritten inside showPosts' UI-thread runnable.
     */
    private final List<Map<String, String>> mPosts = new ArrayList<Map<String, String>>();
    private DISPLAY_MODES mDisplayMode = DISPLAY_MODES.ALL;
    /**
     * Read once when the fragment is created. After a login change, refreshVisitorId must run, or
     * fetches keep sending the old visitor.
     */
    private long mVisitorId = VisitorLoginManager.instance().getVisitorId();
    /**
     * Set in onCreateView and null before then.
     */
    private SwipeRefreshLayout mRefresh;
    /**
     * Number of the newest fetch started. A result carrying any other number is stale.
     */
    private int mLatestFetch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_activitystream_list, container, false);
        mRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startPullToRefreshLiveSync(true);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new SimpleAdapter(getActivity(), mPosts, android.R.layout.simple_list_item_2, new String[] { "author", "text" },
                new int[] { android.R.id.text1, android.R.id.text2 }));
        // The adapter is set before the first fetch starts, because showPosts casts it on success.
        reloadData();
    }

    public void setDisplayMode(DISPLAY_MODES mode) {
        mDisplayMode = mode;
        reloadData();
    }

    public void refreshVisitorId() {
        mVisitorId = VisitorLoginManager.instance().getVisitorId();
    }

    /**
     * Fetches again, the refresh indicator showing when asked, and asks the live sync for the
     * stream.
     */
    public void startPullToRefreshLiveSync(boolean showIndicator) {
        // Null-checked because this can run before onCreateView has made the view.
        if (mRefresh != null) {
            mRefresh.setRefreshing(showIndicator);
        }
        reloadData();
        // The live sync is requested separately from the fetch above, and its result is not
        // awaited here.
        ServiceManager.doSyncLiveData(AlleRioApplication.getAppContext(), null, "messages");
    }

    /**
     * Fetches the posts off the main thread; only the latest fetch is shown, as an earlier one may
     * answer after it.
     */
    public void reloadData() {
        // For example, if fetch 3 starts while fetch 2 is still running, fetch 2's answer arrives
        // with 2 != 3 and is ignored.
        final int fetch = ++mLatestFetch;
        final Bundle args = getArguments();
        // The mode goes in as its string form. Whenever arguments exist, the entity parts are
        // added, even outside ENTITY mode. A missing "entity" is written as "null", and a missing
        // "entity_id" as 0.
        final String path = "posts?mode=" + mDisplayMode + "&visitor=" + mVisitorId
                + (args == null ? "" : "&entity=" + args.getString("entity") + "&entityId=" + args.getLong("entity_id"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Map<String, String>> posts = null;
                try {
                    // The reply must parse as a JSON array. Any I/O or JSON error, including a
                    // post without "id", leaves posts null.
                    final JSONArray array = new JSONArray(AlleRioApplication.getObjectGraph().get(CommonNetworkPersister.class).request(path, null));
                    posts = new ArrayList<Map<String, String>>();
                    for (int i = 0; i < array.length(); i++) {
                        final Map<String, String> post = new HashMap<String, String>();
                        post.put("id", array.getJSONObject(i).getString("id"));
                        // optString gives "" for a missing author or text, so such posts still
                        // show.
                        post.put("author", array.getJSONObject(i).optString("author"));
                        post.put("text", array.getJSONObject(i).optString("text"));
                        posts.add(post);
                    }
                } catch (IOException | JSONException e) {
                    // null is the failure signal that showPosts turns into a switch to offline.
                    posts = null;
                }
                showPosts(fetch, posts);
            }
        }, "ActivityStream").start();
    }

    private void showPosts(final int fetch, final List<Map<String, String>> posts) {
        // A result that arrives after the fragment has detached is dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, since the fragment may have detached, or a newer
                // fetch started, while this waited in the queue.
                if (getActivity() == null || fetch != mLatestFetch) {
                    return;
                }
                // The indicator is cleared on both success and failure.
                mRefresh.setRefreshing(false);
                if (posts == null) {
                    ((ActivityStreamHost) getActivity()).switchToOffline();
                } else {
                    // The same list object is refilled in place, because the SimpleAdapter holds a
                    // reference to it.
                    mPosts.clear();
                    mPosts.addAll(posts);
                    ((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens the details by the post's server id, parsed from its stored string, not by the row
     * position.
     */
    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        ((ActivityStreamHost) getActivity()).openActivityStreamDetailsActivity(Long.parseLong(mPosts.get(position).get("id")));
    }
}

/*
 * Shows one info page as a tab. The page id travels in the fragment's arguments, set by
 * newInstance. onCreateView looks the page up in the database and renders its "html" column in a
 * new WebView.
 */
package com.allerio.android.fragments.infopages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.allerio.android.ui.help.InfopageHelper;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * An info page's HTML, as a tab.
 */
public class InfopageFragment extends Fragment {

    private static final String ARG_ID = "entity_id";

    /**
     * Use this rather than the constructor, so the id sits in the arguments the framework restores
     * when it recreates the fragment.
     */
    public static InfopageFragment newInstance(long id) {
        final InfopageFragment fragment = new InfopageFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WebView webView = new WebView(getActivity());
        // The database lookup runs on the main thread each time the view is created.
        final EasyCursor page = GenieActivityStaticMethods.getDataStore(getActivity()).getDB().getInfopages().getById(getArguments().getLong(ARG_ID));
        try {
            InfopageHelper.loadHtmlIntoWebview(getActivity(), webView, page.optString("html"));
        } finally {
            page.close();
        }
        return webView;
    }
}

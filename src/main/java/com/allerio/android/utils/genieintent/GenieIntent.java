/*
 * Parses an app link into a widget and an entity id, both fixed at creation. fromUrl is the only
 * way to build one.
 */
package com.allerio.android.utils.genieintent;

import android.net.Uri;

import com.ixnelio.android.db.config.GenieWidget;

/**
 * A link into the app, "genie://&lt;widget&gt;/&lt;entity id&gt;", e.g. "genie://infopage/102".
 */
public class GenieIntent {

    public static final String SCHEME = "genie";

    private final GenieWidget mWidget;
    private final long mEntityId;

    private GenieIntent(GenieWidget widget, long entityId) {
        mWidget = widget;
        mEntityId = entityId;
    }

    public static GenieIntent fromUrl(String url) {
        final Uri uri = Uri.parse(url);
        final String id = uri.getLastPathSegment();
        // The upper-cased host must name a GenieWidget constant, or valueOf throws. A link with no
        // path gets id 0, and a non-numeric last segment throws NumberFormatException.
        return new GenieIntent(GenieWidget.valueOf(uri.getHost().toUpperCase()), id == null ? 0 : Long.parseLong(id));
    }

    public GenieWidget getWidget() {
        return mWidget;
    }

    public long getEntityId() {
        return mEntityId;
    }
}

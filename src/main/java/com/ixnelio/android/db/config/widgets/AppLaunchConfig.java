/*
 * Turns an info page's XML payload into the screen and entity it launches. The static parser walks
 * the document with a pull parser and builds an immutable instance from the first launch element,
 * and the two getters hand those values back unchanged.
 */
package com.ixnelio.android.db.config.widgets;

import android.content.Context;
import android.util.Xml;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.config.GenieWidget;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * The screen that an "xmlpayload" info page launches: &lt;launch widget="INFOPAGE" entityId="101"/&gt;.
 */
public class AppLaunchConfig {

    private final GenieWidget mWidget;
    private final long mEntityId;

    private AppLaunchConfig(GenieWidget widget, long entityId) {
        mWidget = widget;
        mEntityId = entityId;
    }

    /**
     * The launch config of the payload; null when it holds none.
     */
    public static AppLaunchConfig fromXmlPayloadInfopage(Context context, String xml) {
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Stops at the first launch start tag anywhere in the document, so later ones are
            // ignored; a payload without one runs to END_DOCUMENT and falls through to null.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "launch".equals(parser.getName())) {
                    final String entityId = parser.getAttributeValue(null, "entityId");
                    // A missing entityId becomes 0, but a missing or unknown widget name makes
                    // valueOf throw: widget="MAP" gives IllegalArgumentException and no widget
                    // attribute gives NullPointerException, both caught below.
                    return new AppLaunchConfig(GenieWidget.valueOf(parser.getAttributeValue(null, "widget")),
                            entityId == null ? 0 : Long.parseLong(entityId));
                }
            }
        } catch (XmlPullParserException | IOException | IllegalArgumentException | NullPointerException e) {
            // A non-numeric entityId also lands here, because NumberFormatException is an
            // IllegalArgumentException, so every parse or value error ends in null.
            Log.warn("^ LAUNCH: bad payload: " + e.getMessage());
        }
        return null;
    }

    public GenieWidget getWidget() {
        return mWidget;
    }

    public long getEntityId() {
        return mEntityId;
    }
}

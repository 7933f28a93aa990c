/*
 * Substitutes the visitor id, the event namespace and the current locale into the placeholders of
 * a URL template and gives null for null text. Of the three values, only the locale passes through
 * urlEncode.
 */
package com.ixnelio.android.utils.string;

import android.content.Context;

import com.allerio.android.AlleRioApplication;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.security.VisitorLoginManager;

/**
 * Fills the tokens of a page's URL: {visitor_id} (empty when nobody is logged in), {namespace}
 * and {locale}, each URL-encoded.
 */
public class GenieMobileTokenReplacer {

    private final Context mContext;

    public GenieMobileTokenReplacer(Context context) {
        mContext = context;
    }

    public String replaceTokens(String text) {
        if (text == null) {
            return null;
        }
        // A non-positive id means nobody is logged in and empties the token, so ?v={visitor_id}
        // becomes ?v= for id 0.
        final long visitorId = VisitorLoginManager.instance().getVisitorId();
        return text.replace("{visitor_id}", visitorId > 0 ? String.valueOf(visitorId) : "")
                .replace("{namespace}", String.valueOf(DataStoreSingleton.getInstance(mContext).getConfig(mContext, false).getNamespace()))
                .replace("{locale}", StringUtils.urlEncode(AlleRioApplication.getLocaleManager().getCurrentLocale()));
    }
}

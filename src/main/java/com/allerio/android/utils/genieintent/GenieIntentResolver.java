package com.allerio.android.utils.genieintent;

import android.content.Context;
import android.content.Intent;

import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.GenieMobileModule;

import java.util.ArrayList;

public final class GenieIntentResolver {

    private GenieIntentResolver() {}

    /**
     * The intent of the screen the link names; null when the app has none.
     */
    public static Intent resolveIntent(Context context, GenieIntent intent) {
        // The link's widget and id are wrapped in a module with an empty list and handed to
        // Navigation, which returns null when no screen fits.
        return Navigation.getWidgetIntent(context,
                new GenieMobileModule(null, null, intent.getWidget(), intent.getEntityId(), new ArrayList<GenieMobileModule>()));
    }
}

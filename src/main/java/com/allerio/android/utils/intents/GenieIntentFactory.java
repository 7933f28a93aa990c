package com.allerio.android.utils.intents;

import android.content.Context;
import android.content.Intent;

import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.widgets.AppLaunchConfig;

import java.util.ArrayList;

/**
 * Builds screen intents from a widget's launch config by way of Navigation.getWidgetIntent.
 */
public final class GenieIntentFactory {

    private GenieIntentFactory() {}

    /**
     * The intent of the screen that the launch config names; null when the app has none.
     */
    public static Intent getIntent(Context context, AppLaunchConfig config) {
        // The module has no label or icon and an empty child list, so only the widget and the
        // entity id matter.
        return Navigation.getWidgetIntent(context,
                new GenieMobileModule(null, null, config.getWidget(), config.getEntityId(), new ArrayList<GenieMobileModule>()));
    }
}

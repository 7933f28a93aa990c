/*
 * Keeps the app config for subclasses, which build the detail screen's ordered tab list from it
 * through getTabs.
 */
package com.allerio.android.viewconfig.base;

import com.ixnelio.android.db.config.AppConfig;

import java.util.List;

/**
 * The tabs of a detail screen.
 */
public abstract class TabbedViewConfiguration {

    private final AppConfig mConfig;

    public TabbedViewConfiguration(AppConfig config) {
        mConfig = config;
    }

    public AppConfig getConfig() {
        return mConfig;
    }

    public abstract List<ViewConfigurationElement> getTabs();
}

package com.ixnelio.android.db.config;

/**
 * The screens a module opens.
 */
public enum GenieWidget {
    /**
     * Config strings are matched to these names with valueOf, so renaming a constant breaks
     * existing configs.
     */
    NONE, MY_EVENT, INFOPAGE, NAVIGATION_LIST, ACTIVITY_STREAM, GAME
}

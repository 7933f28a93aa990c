package com.ixnelio.android.db.config.misc;

/**
 * The event's words for its entities, as set in the config's "nouns".
 */
public final class Noun {

    private Noun() {}

    public enum NounKey {
        NONE, SESSIONS, PRODUCTS, DOWNLOADABLES, EXHIBITORS
    }

    /**
     * Only the plural form is defined.
     */
    public enum NounType {
        PLURAL
    }
}

package com.allerio.android.utils.help;

import android.content.Context;

/**
 * What this device may do: its internal access group, kept in the device's preferences.
 */
public class DeviceInfoUtils {

    private static final String PREFERENCES = "device";
    private static final String KEY_ACCESS_GROUP = "internal_access_group";

    /**
     * Access groups in rising order: a group reaches what it and the groups below it may.
     */
    public enum InternalAccessGroup {
        /**
         * canIAccess compares ordinals, so the order is the rank. A new group goes in at its place
         * in that order.
         */
        NONE, SUPPORT;

        public static boolean canIAccess(InternalAccessGroup mine, InternalAccessGroup needed) {
            return mine.ordinal() >= needed.ordinal();
        }
    }

    public InternalAccessGroup getInternalAccessGroup(Context context) {
        // Gives NONE when nothing is stored. A stored name that matches no group throws.
        return InternalAccessGroup.valueOf(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_ACCESS_GROUP, InternalAccessGroup.NONE.name()));
    }
}

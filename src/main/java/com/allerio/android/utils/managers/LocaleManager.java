package com.allerio.android.utils.managers;

import java.util.Locale;

/**
 * The locale that the app shows its texts in.
 */
public class LocaleManager {

    /**
     * The current locale as a string such as "en_GB".
     */
    public String getCurrentLocale() {
        // Language and country joined by an underscore, as Locale.toString gives them.
        return Locale.getDefault().toString();
    }
}

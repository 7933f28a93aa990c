/*
 * Static, stateless helpers about screen layout and configuration.
 */
package com.allerio.android.ui.help;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.allerio.android.R;

public final class UIUtils {

    private UIUtils() {}

    /**
     * The screen layouts shared by several screens.
     */
    public enum Layout {
        GENERIC_LIST
    }

    /**
     * Every layout maps to the same list layout, and the context is not read.
     */
    public static int getAppropriateLayout(Layout layout, Context context) {
        return R.layout.activity_generic_list;
    }

    /**
     * Masks the long-screen bits and compares them with LONG_YES, so an undefined value counts as
     * not long.
     */
    public static boolean isLongScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK)
                == Configuration.SCREENLAYOUT_LONG_YES;
    }

    /**
     * The screen's smallest width in dp.
     */
    public static int calculateSmallestWidth(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    /**
     * View.setBackground needs API level 16 or later.
     */
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}

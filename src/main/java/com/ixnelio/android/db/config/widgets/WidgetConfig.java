/*
 * Wraps the widgets section of the config JSON and hands out typed views of its parts. Each getter
 * builds a new view over one named child object, so nothing is cached and later changes to the
 * JSON show through. getModules turns a "widgets" array, such as the one ModuleListConfig returns,
 * into a tree of modules by recursing into each entry's own "widgets".
 */
package com.ixnelio.android.db.config.widgets;

import android.content.Context;

import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The settings of the app's widgets (screens).
 */
public class WidgetConfig {

    public enum IconType {
        GRID
    }

    private final JSONObject mJson;

    public WidgetConfig(JSONObject json) {
        mJson = json;
    }

    /**
     * optJSONObject returns null for an absent key or a non-object value, so the view may wrap
     * null.
     */
    public ModuleListConfig getDashboard() {
        return new ModuleListConfig(mJson.optJSONObject("dashboard"));
    }

    /**
     * My Event: its title, sponsor campaign and modules ("widgets").
     */
    public ModuleListConfig getMyEvent() {
        return new ModuleListConfig(mJson.optJSONObject("myEvent"));
    }

    /**
     * ProductConfig swaps a null for an empty object, so its getters then give false and null.
     */
    public ProductConfig getProducts() {
        return new ProductConfig(mJson.optJSONObject("products"));
    }

    public ScheduleConfig getScheduleCfg() {
        return new ScheduleConfig(mJson.optJSONObject("schedule"));
    }

    /**
     * ExhibitorsConfig keeps a null as it is and checks for it in showActivityStream.
     */
    public ExhibitorsConfig getExhibitors() {
        return new ExhibitorsConfig(mJson.optJSONObject("exhibitors"));
    }

    /**
     * The modules of a widget list, in the configured order, with their child modules.
     */
    public ArrayList<GenieMobileModule> getModules(Context context, JSONArray widgets, String iconSet) {
        final ArrayList<GenieMobileModule> modules = new ArrayList<GenieMobileModule>();
        // A null array gives an empty list, which is also what ends the recursion at entries that
        // have no "widgets".
        for (int i = 0; widgets != null && i < widgets.length(); i++) {
            final JSONObject widget = widgets.optJSONObject(i);
            // An absent label or icon becomes an empty string, an absent widget name NONE and an
            // absent entityId 0; the children come from the same call on the entry's nested array,
            // so a folder entry with two sub-entries gets a list of two modules.
            modules.add(new GenieMobileModule(widget.optString("label"), widget.optString("icon"),
                    GenieWidget.valueOf(widget.optString("widget", GenieWidget.NONE.name())), widget.optLong("entityId"),
                    getModules(context, widget.optJSONArray("widgets"), iconSet)));
        }
        return modules;
    }

    public static class ModuleListConfig extends BaseConfig {

        ModuleListConfig(JSONObject json) {
            super(json);
        }

        public boolean isSponsorDisplayed() {
            return mJson.optBoolean("sponsorDisplayed");
        }

        public JSONArray getWidgets() {
            return mJson.optJSONArray("widgets");
        }
    }

    public static class ExhibitorsConfig {

        private final JSONObject mJson;

        ExhibitorsConfig(JSONObject json) {
            mJson = json;
        }

        /**
         * False both when the exhibitors section is absent and when the flag is missing or false.
         */
        public boolean showActivityStream() {
            return mJson != null && mJson.optBoolean("showActivityStream");
        }
    }
}

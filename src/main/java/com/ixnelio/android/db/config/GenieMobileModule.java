/*
 * A parcelable value for a dashboard or list module, so modules and their child trees can travel
 * in intent extras, as Navigation does for list screens. It resolves its bundled icon by name at
 * run time and falls back to a default drawable. writeToParcel and CREATOR must handle the fields
 * in the same order, and the children are parceled recursively through CREATOR.
 */
package com.ixnelio.android.db.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.allerio.android.R;
import com.ixnelio.android.db.config.widgets.WidgetConfig;

import java.util.ArrayList;

/**
 * One tile of the dashboard or row of a list: its label, icon, the screen it opens (with the
 * entity it shows) and, for lists, its child modules.
 */
public class GenieMobileModule implements Parcelable {

    private final String mLabel;
    private final String mIconName;
    private final GenieWidget mWidget;
    private final long mEntityId;
    private final ArrayList<GenieMobileModule> mChildren;

    public GenieMobileModule(String label, String iconName, GenieWidget widget, long entityId, ArrayList<GenieMobileModule> children) {
        mLabel = label;
        mIconName = iconName;
        mWidget = widget;
        mEntityId = entityId;
        mChildren = children;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getIconName() {
        return mIconName;
    }

    public GenieWidget getWidget() {
        return mWidget;
    }

    public long getEntityId() {
        return mEntityId;
    }

    public ArrayList<GenieMobileModule> getChildren() {
        return mChildren;
    }

    /**
     * The bundled drawable of the icon for the type, e.g. "icon_info_grid", or the default one.
     */
    public ModuleIcon getIcon(Context context, Long namespace, WidgetConfig.IconType type) {
        // The drawable name is the icon name, an underscore and the type's name in lower case.
        // getIdentifier returns 0 when no such drawable exists, and then the default grid icon is
        // used.
        final int id = context.getResources().getIdentifier(mIconName + "_" + type.name().toLowerCase(), "drawable", context.getPackageName());
        return new ModuleIcon(id != 0 ? id : R.drawable.icon_default_grid);
    }

    public static class ModuleIcon {

        private final int mDrawableId;

        ModuleIcon(int drawableId) {
            mDrawableId = drawableId;
        }

        public int getDrawableId() {
            return mDrawableId;
        }
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is label, icon, widget name, entity id, children, and createFromParcel
        // must read in exactly this order.
        dest.writeString(mLabel);
        dest.writeString(mIconName);
        // The widget is written by its enum name and read back with valueOf, so it must not be
        // null, and renaming a constant breaks modules that are already parceled.
        dest.writeString(mWidget.name());
        dest.writeLong(mEntityId);
        // A null children list is written as a -1 marker, and createTypedArrayList reads that back
        // as null. Each child is written through its own writeToParcel.
        dest.writeTypedList(mChildren);
    }

    public static final Parcelable.Creator<GenieMobileModule> CREATOR = new Parcelable.Creator<GenieMobileModule>() {
        @Override
        public GenieMobileModule createFromParcel(Parcel source) {
            // Java evaluates arguments from left to right, so these reads happen in the order in
            // which writeToParcel wrote the fields.
            return new GenieMobileModule(source.readString(), source.readString(), GenieWidget.valueOf(source.readString()), source.readLong(),
                    source.createTypedArrayList(CREATOR));
        }

        @Override
        public GenieMobileModule[] newArray(int size) {
            return new GenieMobileModule[size];
        }
    };
}

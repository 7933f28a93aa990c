package com.allerio.android.ui.tiledashboard;

import android.content.Context;
import android.widget.ImageView;

/**
 * A dashboard tile: the image of a module and the module's index, -1 when it has none.
 */
public class DashboardTileView extends ImageView {

    /**
     * Stays -1 until setModuleIndex is called, meaning the tile has no module.
     */
    private int mModuleIndex = -1;

    public DashboardTileView(Context context) {
        super(context);
    }

    public int getModuleIndex() {
        return mModuleIndex;
    }

    public void setModuleIndex(int moduleIndex) {
        mModuleIndex = moduleIndex;
    }
}

package com.allerio.android.ui.actionbar;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.allerio.android.R;

/**
 * The screen's action bar: title, logo, and the action buttons of actionbar_actions, each wired
 * by android:onClick to the activity's handler (onSearchClick, onRefreshClick, onShareClick,
 * onBrowserCloseClick), with a busy indicator in place of refresh.
 */
public class GenieActionbar {

    /**
     * Each action carries the view id of its button in actionbar_actions.
     */
    public enum ACTION {
        SEARCH(R.id.action_search), REFRESH(R.id.action_refresh), SHARE(R.id.action_share), CLOSE_BROWSER(R.id.action_close_browser);

        private final int mViewId;

        ACTION(int viewId) {
            mViewId = viewId;
        }
    }

    private final ActionBar mActionBar;
    private final View mActions;
    /**
     * Set by showAction(REFRESH, ...). displayAppropriateIndicator never shows refresh on a screen
     * that has not offered it.
     */
    private boolean mRefreshOffered;

    public GenieActionbar(AppCompatActivity activity) {
        mActionBar = activity.getSupportActionBar();
        // Inflated in the bar's own theme, so that the buttons' text reads on the bar.
        mActions = LayoutInflater.from(mActionBar.getThemedContext()).inflate(R.layout.actionbar_actions, null);
        // The buttons sit at the end of the bar, centred vertically, and take the bar's full
        // height.
        mActionBar.setCustomView(mActions, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
                android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL));
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * The logo takes the title's place, so the title is hidden.
     */
    public void setLogo(int drawableId) {
        mActionBar.setLogo(drawableId);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
    }

    public void showAction(ACTION action, boolean show) {
        if (action == ACTION.REFRESH) {
            mRefreshOffered = show;
        }
        // GONE rather than INVISIBLE, so the remaining buttons close up.
        mActions.findViewById(action.mViewId).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * While busy the progress indicator shows in place of the refresh action; once done the
     * refresh action shows again when showRefresh is set and the screen offered it.
     */
    public void displayAppropriateIndicator(boolean busy, boolean showRefresh) {
        mActions.findViewById(R.id.action_progress).setVisibility(busy ? View.VISIBLE : View.GONE);
        // Say busy is false and showRefresh is true: if the screen called showAction(REFRESH,
        // false), refresh still stays hidden.
        mActions.findViewById(R.id.action_refresh).setVisibility(!busy && showRefresh && mRefreshOffered ? View.VISIBLE : View.GONE);
    }
}

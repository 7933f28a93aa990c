/*
 * Gives subclasses a layout with a header above a ViewPager, set in onCreate, along with getters
 * for both and a new pager adapter on the support fragment manager. A subclass calls
 * super.onCreate, fills an adapter and sets it on the pager.
 */
package com.allerio.android.activities.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.adapters.base.GenieFragmentPagerAdapter;

/**
 * A screen with a header above a pager of tabs.
 */
public abstract class GenieViewPagerActivity extends GenieBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
    }

    protected View getHeader() {
        return findViewById(R.id.header);
    }

    protected ViewPager getViewPager() {
        return (ViewPager) findViewById(R.id.pager);
    }

    protected GenieFragmentPagerAdapter createPagerAdapter() {
        // A new adapter on each call, so a subclass should call this once and keep the result.
        return new GenieFragmentPagerAdapter(getSupportFragmentManager());
    }
}

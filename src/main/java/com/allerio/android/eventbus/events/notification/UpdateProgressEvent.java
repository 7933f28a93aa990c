/*
 * Carries an update's progress as a current step and a maximum, both fixed at construction.
 */
package com.allerio.android.eventbus.events.notification;

public class UpdateProgressEvent {

    private final int mCurrent;
    private final int mMax;

    public UpdateProgressEvent(int current, int max) {
        mCurrent = current;
        mMax = max;
    }

    public int getCurrent() {
        return mCurrent;
    }

    public int getMax() {
        return mMax;
    }
}

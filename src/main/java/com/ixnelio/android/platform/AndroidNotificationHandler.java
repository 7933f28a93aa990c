/*
 * Bridges the common layer's data initialisation callbacks to the Android side. Cancellation is
 * only logged, while each entity action becomes an UpdateProgressEvent with progress and max on
 * the injected bus; the action and entity name are not passed on.
 */
package com.ixnelio.android.platform;

import com.allerio.android.eventbus.events.notification.UpdateProgressEvent;
import com.ixnelio.common.platform.INotificationHandler;
import com.ixnelio.common.services.dss.DataInitialisationOperation;
import com.ixnelio.common.utils.CommonLog;

import de.greenrobot.event.EventBus;

/**
 * Reports the initial data load's progress on the EventBus.
 */
public class AndroidNotificationHandler implements INotificationHandler {

    private final EventBus mEventBus;

    public AndroidNotificationHandler(EventBus eventBus) {
        mEventBus = eventBus;
    }

    @Override
    public void notifyCancelled(boolean multiEvent) {
        CommonLog.debug("^ DSS: data load cancelled (multi-event: " + multiEvent + ")");
    }

    @Override
    public void notifyEntityAction(DataInitialisationOperation.Action action, String entity, int progress, int max) {
        // Posted once per callback, so subscribers see every step, such as 3 of 100.
        mEventBus.post(new UpdateProgressEvent(progress, max));
    }
}

/*
 * Receives a cancellation callback and an entity action callback that carries progress out of a
 * maximum.
 */
package com.ixnelio.common.platform;

import com.ixnelio.common.services.dss.DataInitialisationOperation;

public interface INotificationHandler {

    void notifyCancelled(boolean multiEvent);

    void notifyEntityAction(DataInitialisationOperation.Action action, String entity, int progress, int max);
}

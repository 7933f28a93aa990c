package com.ixnelio.android.services.dss;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.AlleRioApplication;
import com.ixnelio.common.net.providers.CommonNetworkPersister;

import de.greenrobot.event.EventBus;

/**
 * Base of the data sync's providers: the app context, the server client and the event bus.
 */
public abstract class BaseDataSyncServiceProvider {

    public static final String BROADCAST_SYNC_UPDATE = "com.allerio.android.BROADCAST_SYNC_UPDATE";

    protected final EventBus mEventBus;
    private final Context mContext;
    private final CommonNetworkPersister mPersister;

    public BaseDataSyncServiceProvider() {
        // Taken from the application, so a provider can be created without being handed a context.
        mContext = AlleRioApplication.getAppContext();
        // Both come from the app's object graph, which must exist before any provider is built.
        mPersister = AlleRioApplication.getObjectGraph().get(CommonNetworkPersister.class);
        mEventBus = AlleRioApplication.getObjectGraph().get(EventBus.class);
    }

    public Context getContext() {
        return mContext;
    }

    public CommonNetworkPersister getPersister() {
        return mPersister;
    }

    /**
     * Tells the screens how far the sync has got, as a local broadcast.
     */
    protected void sendSyncUpdateBroadcast(int type, int current, int max, String text) {
        final Intent intent = new Intent(BROADCAST_SYNC_UPDATE);
        intent.putExtra("type", type);
        intent.putExtra("current", current);
        intent.putExtra("max", max);
        intent.putExtra("text", text);
        // A local broadcast, so only this app's receivers get it.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}

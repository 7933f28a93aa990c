/*
 * Supplies the Dagger bindings that the application's object graph hands out: the event bus, the
 * notification handler, the JSON manager, the network persister and the database. The persister
 * and the database are read from the data store of the context given to the constructor, so that
 * data store must be able to give its config before either is first requested. Bindings marked
 * singleton are built once per graph; the others are built anew on each request.
 */
package com.allerio.android;

import android.content.Context;

import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.platform.AndroidNotificationHandler;
import com.ixnelio.android.platform.json.GenieJsonManager;
import com.ixnelio.android.repository.ExhibitorRepository;
import com.ixnelio.android.repository.InfoPageRepository;
import com.ixnelio.android.repository.SurveyRepository;
import com.ixnelio.android.services.dss.DeltaV2Provider;
import com.ixnelio.common.net.providers.CommonNetworkPersister;
import com.ixnelio.common.platform.INotificationHandler;
import com.ixnelio.common.platform.json.IJsonManager;
import com.ixnelio.common.services.dss.DataInitialisationOperation;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import de.greenrobot.event.EventBus;

/**
 * The app's bindings: its interfaces and the objects built from the config.
 */
@Module(injects = { DataInitialisationOperation.class, DeltaV2Provider.class, ExhibitorRepository.class, InfoPageRepository.class, SurveyRepository.class, CommonNetworkPersister.class, EventBus.class },
        library = true)
public class AlleRioModule {

    private final Context mContext;

    public AlleRioModule(Context context) {
        mContext = context;
    }

    // Reads the config from the data store afresh on each call; providePersister calls it twice,
    // once for the server URL and once for the namespace.
    private AppConfig config() {
        return DataStoreSingleton.getInstance(mContext).getConfig(mContext, false);
    }

    // The default bus is returned, so the graph's bus and EventBus.getDefault are the same object,
    // and posts reach subscribers whichever way they took it.
    @Provides
    @Singleton
    EventBus provideEventBus() {
        return EventBus.getDefault();
    }

    @Provides
    INotificationHandler provideNotificationHandler(EventBus eventBus) {
        return new AndroidNotificationHandler(eventBus);
    }

    @Provides
    IJsonManager provideJsonManager() {
        return new GenieJsonManager();
    }

    // Built once per graph from the server URL and namespace that the config holds at first
    // request, and keeps those values afterwards.
    @Provides
    @Singleton
    CommonNetworkPersister providePersister() {
        return new CommonNetworkPersister(config().getServerUrl(), config().getNamespace());
    }

    // Not a singleton here, so each request asks the data store for its database again.
    @Provides
    GenieConnectDatabase provideDatabase() {
        return DataStoreSingleton.getInstance(mContext).getDB();
    }
}

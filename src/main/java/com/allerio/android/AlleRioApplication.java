package com.allerio.android;

import android.app.Application;

import com.allerio.android.utils.managers.LocaleManager;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import dagger.ObjectGraph;

/**
 * The application: builds the one object graph that the app's parts are taken from.
 */
public class AlleRioApplication extends Application {

    private static AlleRioApplication sInstance;
    private static ObjectGraph sObjectGraph;
    /**
     * Created with the class rather than in onCreate, so it can be read before the application
     * exists.
     */
    private static final LocaleManager sLocaleManager = new LocaleManager();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Both statics stay null until onCreate runs; getAppContext and getObjectGraph return null
        // before that.
        sObjectGraph = ObjectGraph.create(new AlleRioModule(this));
    }

    public static ObjectGraph getObjectGraph() {
        return sObjectGraph;
    }

    public static AlleRioApplication getAppContext() {
        return sInstance;
    }

    public static LocaleManager getLocaleManager() {
        return sLocaleManager;
    }

    /**
     * True when the event's config lists the entity among its features.
     */
    public boolean isAppEntityFeatureEnabled(GenieEntity entity) {
        return DataStoreSingleton.getInstance(this).getConfig(this, false).isEntityFeatureEnabled(entity.getEntityName());
    }
}

/*
 * Maps a server entity kind to a new, empty model and can also fill that model from JSON in one
 * step. Only four kinds have models; any other kind, or null, gives null, which callers must
 * handle.
 */
package com.ixnelio.common.db.entityfactory;

import com.ixnelio.common.db.model.Exhibitor;
import com.ixnelio.common.db.model.Game;
import com.ixnelio.common.db.model.InfoPage;
import com.ixnelio.common.db.model.Survey;
import com.ixnelio.common.platform.json.IJsonObject;

import javax.inject.Inject;

/**
 * Creates the model of a synced entity.
 */
public class EGEntityFactory {

    @Inject
    public EGEntityFactory() {}

    /**
     * A new model of the entity, or null when the entity has no model.
     */
    public EGEntity createSyncableInstance(GenieEntity entity) {
        // A switch on a null enum throws NullPointerException, so null is turned away first.
        if (entity == null) {
            return null;
        }
        switch (entity) {
            case INFOPAGE:
                return new InfoPage();
            case EXHIBITOR:
                return new Exhibitor();
            case GAME:
                return new Game();
            case SURVEYS:
                return new Survey();
            // SESSION, SUBSESSION, PRODUCT and DOWNLOADABLE end up here.
            default:
                return null;
        }
    }

    public EGEntity createSyncableInstance(GenieEntity entity, IJsonObject json) {
        final EGEntity instance = createSyncableInstance(entity);
        // With no model, the JSON is not read and null is returned.
        if (instance != null) {
            instance.fromJSON(json);
        }
        return instance;
    }
}

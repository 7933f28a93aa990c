package com.ixnelio.common.db.entityfactory;

public final class EGFields {

    private EGFields() {}

    /**
     * Sync JSON keys common to the entities keyed by a long id.
     */
    public interface SyncableEntityFieldsLongKey {
        /**
         * Also the name of the id column and of the public id field in each model shown.
         */
        String ID = "id";
    }
}

package com.ixnelio.common.db.entityfactory;

/**
 * The entities of the event data server; the entity name is also the SQLite table name.
 */
public enum GenieEntity {
    /**
     * The name goes into server URLs and downloaded page file names as well as being the table
     * name.
     */
    INFOPAGE("infopages"),
    SESSION("sessions"),
    SUBSESSION("subsessions"),
    PRODUCT("products"),
    EXHIBITOR("exhibitors"),
    DOWNLOADABLE("downloadables"),
    SURVEYS("surveys"),
    GAME("games");

    private final String mEntityName;

    GenieEntity(String entityName) {
        mEntityName = entityName;
    }

    public String getEntityName() {
        return mEntityName;
    }

    /**
     * The constant whose entity name is the given one, or null.
     */
    public static GenieEntity fromString(String entityName) {
        // Exact, case-sensitive match. A null or unknown name gives null.
        for (GenieEntity entity : values()) {
            if (entity.mEntityName.equals(entityName)) {
                return entity;
            }
        }
        return null;
    }
}

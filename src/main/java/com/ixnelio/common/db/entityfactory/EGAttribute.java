package com.ixnelio.common.db.entityfactory;

/**
 * One synced field: its name (JSON key, public field and column alike) and its type.
 */
public class EGAttribute {

    /**
     * Decides how fromJSON reads the key. Any type without its own case is read as a string.
     */
    public enum Type {
        STRING, BOOLEAN, LONG
    }

    /**
     * Must equal a public field of the entity class. Otherwise reading or writing the field throws
     * IllegalStateException.
     */
    private final String mName;
    private final Type mType;

    public EGAttribute(String name, Type type) {
        mName = name;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public Type getType() {
        return mType;
    }
}

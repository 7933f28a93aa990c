package com.ixnelio.common.db.entityfactory;

/**
 * A Long column holding the id (targetField) of another entity.
 */
public class EGAttributeReference extends EGAttribute {

    private final String mTargetField;

    /**
     * targetField is the key read from the nested object when the JSON sends the referenced entity
     * whole instead of its id.
     */
    public EGAttributeReference(String name, String targetField) {
        super(name, Type.LONG);
        mTargetField = targetField;
    }

    public String getTargetField() {
        return mTargetField;
    }
}

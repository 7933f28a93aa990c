/*
 * Survey record holding a URL and the id of its permission group. permissionGroup is a reference
 * attribute, so fromJSON accepts either the number itself or an object carrying the id.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;

/**
 * Entity mapped to table "surveys".
 */
public class Survey extends EGEntity {

    public final static String TABLE_NAME = "surveys";

    public final static String ENTITY_NAME = "surveys";

    public Long id;

    public String url;

    /**
     * Null when the JSON gives a permission group object without an id.
     */
    public Long permissionGroup;

    @Override
    public EGAttribute[] getAttributes() {
        // The reference targets ID, so {"permissionGroup": {"id": 3}} stores 3.
        return concat(COMMON_FIELDS_LONG_ID,
                new EGAttribute[] { new EGAttribute("url", EGAttribute.Type.STRING),
                        new EGAttributeReference("permissionGroup", ID)
                });
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getEntityName() {
        return ENTITY_NAME;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    protected void setId(Long key) {
        this.id = key;
    }
}

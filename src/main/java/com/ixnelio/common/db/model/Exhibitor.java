/*
 * Exhibitor record holding the id, a name, a full description and contact and postal address
 * fields, all strings except the id. The base class's reflective mapping reads and writes these
 * fields for the exhibitors table.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGEntity;

/**
 * Entity mapped to table "exhibitors".
 */
public class Exhibitor extends EGEntity {

    public final static String TABLE_NAME = "exhibitors";

    public final static String ENTITY_NAME = "exhibitors";

    /**
     * Each field named in getAttributes must stay public under this exact name, since EGEntity
     * finds it by reflection.
     */
    public Long id;

    public String name;

    public String fullDescription;

    public String email;

    public String phone;

    public String www;

    public String street;

    public String town;

    public String postcode;

    public String country;

    @Override
    public EGAttribute[] getAttributes() {
        // Each name is JSON key, field name and column name at once, so a new field needs an entry
        // here, a public field of that name and a matching column.
        return concat(COMMON_FIELDS_LONG_ID,
                new EGAttribute[] { new EGAttribute("name", EGAttribute.Type.STRING),
                        new EGAttribute("fullDescription", EGAttribute.Type.STRING),
                        new EGAttribute("email", EGAttribute.Type.STRING),
                        new EGAttribute("phone", EGAttribute.Type.STRING),
                        new EGAttribute("www", EGAttribute.Type.STRING),
                        new EGAttribute("street", EGAttribute.Type.STRING),
                        new EGAttribute("town", EGAttribute.Type.STRING),
                        new EGAttribute("postcode", EGAttribute.Type.STRING),
                        new EGAttribute("country", EGAttribute.Type.STRING)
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

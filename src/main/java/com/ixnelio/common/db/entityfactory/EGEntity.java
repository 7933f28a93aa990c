/*
 * Maps a synced model's public fields to JSON keys and table columns by reflection, driven by the
 * attribute list each subclass returns. fromJSON reads each listed key by its declared type and
 * writes it into the public field of the same name. doSQLiteUpdates reads those fields back into a
 * column map, adds the data version and namespace columns, and replaces the row. Each attribute
 * name needs a public field, or both paths throw IllegalStateException; subclasses extend the
 * write and delete methods for extra tables.
 */
package com.ixnelio.common.db.entityfactory;

import com.ixnelio.common.platform.db.IDatabase;
import com.ixnelio.common.platform.json.IJsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the synced models. Each attribute names a public field of the model and the column of
 * its table that holds it.
 */
public abstract class EGEntity {

    /**
     * Serves as JSON key, column name and the delete-by-id clause for all entities.
     */
    public static final String ID = EGFields.SyncableEntityFieldsLongKey.ID;

    /**
     * Subclasses put this first through concat, so id leads each attribute list.
     */
    public static final EGAttribute[] COMMON_FIELDS_LONG_ID = { new EGAttribute(ID, EGAttribute.Type.LONG) };

    public abstract EGAttribute[] getAttributes();

    public abstract String getTableName();

    public abstract String getEntityName();

    public abstract Long getId();

    protected abstract void setId(Long key);

    /**
     * Joins the arrays in argument order into a new array, so the one-element id array plus two
     * attributes gives three, with id first.
     */
    public static EGAttribute[] concat(EGAttribute[]... arrays) {
        final List<EGAttribute> all = new ArrayList<EGAttribute>();
        for (EGAttribute[] array : arrays) {
            all.addAll(Arrays.asList(array));
        }
        return all.toArray(new EGAttribute[all.size()]);
    }

    /**
     * Fills the fields named by getAttributes() from the JSON; missing or null keys leave the
     * field as it is. A reference may come as the id itself or as the object holding it.
     */
    public void fromJSON(IJsonObject json) {
        for (EGAttribute attribute : getAttributes()) {
            final String name = attribute.getName();
            if (!json.has(name)) {
                continue;
            }
            final Object value;
            switch (attribute.getType()) {
                case BOOLEAN:
                    value = json.getBoolean(name);
                    break;
                case LONG:
                    // An object value is unpacked only for reference attributes: Survey's
                    // permissionGroup {"id": 7} yields 7, and an object without the target key
                    // yields null.
                    final IJsonObject nested = json.optJsonObject(name);
                    if (nested != null && attribute instanceof EGAttributeReference) {
                        final String target = ((EGAttributeReference) attribute).getTargetField();
                        value = nested.has(target) ? nested.getLong(target) : null;
                    } else {
                        // Plain LONG attributes, and references given as the bare number, are read
                        // directly.
                        value = json.getLong(name);
                    }
                    break;
                default:
                    value = json.getString(name);
                    break;
            }
            // The field must accept the Boolean, Long or String read for its type, or Field.set
            // throws IllegalArgumentException.
            setField(name, value);
        }
    }

    /**
     * Writes the row of this entity, replacing the one with the same id.
     */
    public void doSQLiteUpdates(IDatabase db, String dataversion, Long namespace) {
        // LinkedHashMap keeps the columns in the order getAttributes lists them.
        final Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (EGAttribute attribute : getAttributes()) {
            values.put(attribute.getName(), getField(attribute.getName()));
        }
        // These two columns are outside the attribute list, so each table written here must also
        // carry _dataversion and _namespace.
        values.put("_dataversion", dataversion);
        values.put("_namespace", namespace);
        db.replace(getTableName(), values);
    }

    public void doSQLiteDeletes(IDatabase db) {
        // The id is bound as text through String.valueOf.
        db.delete(getTableName(), ID + "=?", new String[] { String.valueOf(getId()) });
    }

    public void doSQLiteDeleteAll(IDatabase db) {
        db.delete(getTableName(), null, null);
    }

    private Field field(String name) {
        try {
            // getField finds only public fields, inherited ones included, so a private or
            // protected field counts as missing.
            return getClass().getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(getClass().getName() + " has no public field " + name, e);
        }
    }

    private Object getField(String name) {
        try {
            return field(name).get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setField(String name, Object value) {
        try {
            field(name).set(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

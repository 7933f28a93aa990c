/*
 * Describes an info-page record, giving both greenDAO-style column metadata and the
 * syncable-entity hooks. Properties declares one Property per public field, with ordinals 0 to 24
 * in the same order as the full constructor's parameters, and marks only Id as primary key.
 * getAttributes lists which fields take part in sync. The nested interfaces hold the known type
 * values and the field-name constants that match those attributes.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGAttributeReference;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGFields;

import de.greenrobot.dao.Property;

import java.util.Date;

/**
 * Entity mapped to table "infoPages".
 */
public class InfoPage extends EGEntity {

    /**
     * Ordinals must stay in step with the field list and the full constructor's parameter order.
     * Each entry uses the same string for property and column name and carries TABLE_NAME.
     */
    public static class Properties {

        public final static Property Icon = new Property(0, String.class, "icon", false, "icon",
                TABLE_NAME);

        public final static Property ModifiedBy = new Property(1, String.class, "modifiedBy", false,
                "modifiedBy", TABLE_NAME);

        public final static Property NoChildren = new Property(2, Long.class, "noChildren", false,
                "noChildren", TABLE_NAME);

        public final static Property IsSecure = new Property(3, Boolean.class, "isSecure", false,
                "isSecure", TABLE_NAME);

        public final static Property Parent = new Property(4, Long.class, "parent", false,
                "parent", TABLE_NAME);

        public final static Property ImportCameFrom = new Property(5, String.class,
                "importCameFrom", false, "importCameFrom", TABLE_NAME);

        public final static Property Type = new Property(6, String.class, "type", false, "type",
                TABLE_NAME);

        public final static Property Url = new Property(7, String.class, "url", false, "url",
                TABLE_NAME);

        public final static Property ModifiedDate = new Property(8, Date.class, "modifiedDate",
                false, "modifiedDate", TABLE_NAME);

        /**
         * The fourth argument is true only here, marking id as the primary key. The _id at ordinal
         * 11 is a separate String column and not the key.
         */
        public final static Property Id = new Property(9, Long.class, "id", true, "id", TABLE_NAME);

        public final static Property IsRootParent = new Property(10, Boolean.class,
                "isRootParent", false, "isRootParent", TABLE_NAME);

        public final static Property _id = new Property(11, String.class, "_id", false, "_id",
                TABLE_NAME);

        public final static Property CreatedBy = new Property(12, String.class, "createdBy", false,
                "createdBy", TABLE_NAME);

        public final static Property Name = new Property(13, String.class, "name", false, "name",
                TABLE_NAME);

        public final static Property ImportBatch = new Property(14, String.class, "importBatch",
                false, "importBatch", TABLE_NAME);

        public final static Property Html = new Property(15, String.class, "html", false, "html",
                TABLE_NAME);

        public final static Property CreatedDate = new Property(16, Date.class, "createdDate", false,
                "createdDate", TABLE_NAME);

        public final static Property OpenEmbedded = new Property(17, Boolean.class, "openEmbedded",
                false, "openEmbedded", TABLE_NAME);

        public final static Property ImportKey = new Property(18, String.class, "importKey", false,
                "importKey", TABLE_NAME);

        public final static Property _namespace = new Property(19, String.class, "_namespace",
                false, "_namespace", TABLE_NAME);

        public final static Property _dataversion = new Property(20, String.class, "_dataversion",
                false, "_dataversion", TABLE_NAME);

        public final static Property PermissionGroup = new Property(21, Long.class,
                "permissionGroup", false, "permissionGroup",
                TABLE_NAME);

        public final static Property OpenNativeAppSchema = new Property(22, Boolean.class,
                "openNativeAppSchema", false, "openNativeAppSchema", TABLE_NAME);

        public final static Property NativeAppSchemaUri = new Property(23, String.class,
                "nativeAppSchemaUri", false, "nativeAppSchemaUri",
                TABLE_NAME);

        public final static Property SponsorCampaign = new Property(24, Long.class,
                "sponsorCampaign", false, "sponsorCampaign", TABLE_NAME);
    }
    
    /**
     * Leaves every field null, including id.
     */
    public InfoPage() {}

    public final static String TABLE_NAME = "infoPages";

    /**
     * Lower-case, unlike TABLE_NAME, so an exact string comparison treats the two names as
     * different.
     */
    public final static String ENTITY_NAME = "infopages";

    public String icon;

    public String modifiedBy;

    public Long noChildren;

    public Boolean isSecure;

    public Long parent;

    public String importCameFrom;

    public String type;

    public String url;

    /**
     * modifiedDate and createdDate use java.util.Date, matching the Date.class type their Property
     * entries declare.
     */
    public java.util.Date modifiedDate;

    /**
     * Boxed, so it stays null until set through a constructor or setId.
     */
    public Long id;

    public Boolean isRootParent;

    public String _id;

    public String createdBy;

    public String name;

    public String importBatch;

    public String html;

    public java.util.Date createdDate;

    public Boolean openEmbedded;

    public String importKey;

    public String _namespace;

    public String _dataversion;

    public Long permissionGroup;

    public Boolean openNativeAppSchema;

    public String nativeAppSchemaUri;

    public Long sponsorCampaign;

    /**
     * Combines the shared COMMON_FIELDS_LONG_ID attributes with eight page-specific ones. Fields
     * not named here, such as icon or isSecure, are included only if the common set lists them.
     * The two reference entries tie permissionGroup and sponsorCampaign to another entity's ID.
     */
    @Override
    public EGAttribute[] getAttributes() {
        return concat(COMMON_FIELDS_LONG_ID, 
                new EGAttribute[] { new EGAttribute("html", EGAttribute.Type.STRING),
                        new EGAttribute("name", EGAttribute.Type.STRING),
                        new EGAttribute("type", EGAttribute.Type.STRING),
                        new EGAttribute("url", EGAttribute.Type.STRING),
                        new EGAttribute("openNativeAppSchema", EGAttribute.Type.BOOLEAN),
                        new EGAttribute("nativeAppSchemaUri", EGAttribute.Type.STRING),
                        new EGAttributeReference("permissionGroup", ID),
                        new EGAttributeReference("sponsorCampaign", ID)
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

    /**
     * getId returns this same field, so a key set here is exactly what getId reports afterwards.
     */
    @Override
    protected void setId(Long key) {
        this.id = key;
    }

    /**
     * Constructor for finding by ID method
     * 
     * @param id
     */
    public InfoPage(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the Properties ordinals 0 to 24, so values passed in ordinal order
     * land in the matching fields.
     */
    public InfoPage(String icon, String modifiedBy, Long noChildren, Boolean isSecure, Long parent, String importCameFrom,
            String type, String url, java.util.Date modifiedDate, Long id, Boolean isRootParent, String _id, String createdBy,
            String name, String importBatch, String html, java.util.Date createdDate, Boolean openEmbedded, String importKey, String _namespace, String _dataversion, Long permissionGroup,
            Boolean openNativeAppSchema, String nativeAppSchemaUri, Long sponsorCampaign) {
        this.icon = icon;
        this.modifiedBy = modifiedBy;
        this.noChildren = noChildren;
        this.isSecure = isSecure;
        this.parent = parent;
        this.importCameFrom = importCameFrom;
        this.type = type;
        this.url = url;
        this.modifiedDate = modifiedDate;
        this.id = id;
        this.isRootParent = isRootParent;
        this._id = _id;
        this.createdBy = createdBy;
        this.name = name;
        this.importBatch = importBatch;
        this.html = html;
        this.createdDate = createdDate;
        this.openEmbedded = openEmbedded;
        this.importKey = importKey;
        this._namespace = _namespace;
        this._dataversion = _dataversion;
        this.permissionGroup = permissionGroup;
        this.openNativeAppSchema = openNativeAppSchema;
        this.nativeAppSchemaUri = nativeAppSchemaUri;
        this.sponsorCampaign = sponsorCampaign;
    }

    /**
     * Values stored in the type field.
     */
    public static interface InfoPageTypes {
        public static final String LIST = "list";
        public static final String PAGE = "page";
        public static final String WEBLINK = "web";
        public static final String XML_PAYLOAD = "xmlpayload";

        /**
         * Deprecated but still declared, so code comparing type against "link" keeps compiling,
         * with a warning.
         */
        @Deprecated
        public static final String EXTERNAL_LINK = "link";
    }

    /**
     * Adds the eight page-specific names, each equal to one name in getAttributes, to the long-key
     * field names it inherits.
     */
    public static interface InfoPageSyncableFields extends EGFields.SyncableEntityFieldsLongKey {

        public final static String HTML = "html";
        public final static String NAME = "name";
        public final static String SPONSOR_CAMPAIGN = "sponsorCampaign";
        public final static String TYPE = "type";
        public final static String URL = "url";
        public final static String OPEN_NATIVE_APP_SCHEMA = "openNativeAppSchema";
        public final static String NATIVE_APP_SCHEMA_URI = "nativeAppSchemaUri";
        public final static String PERMISSIONGROUP = "permissionGroup";


    }

}

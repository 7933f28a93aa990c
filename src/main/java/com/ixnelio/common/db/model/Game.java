/*
 * Game record with a name and an image, plus an ordered list of info page ids kept in a separate
 * link table. Reading JSON takes that list from the secondaryinfopages key. Writing replaces the
 * game's row and then rebuilds its link rows, with seqNo as the list position. Deleting one game
 * or all of them also clears the matching link rows.
 */
package com.ixnelio.common.db.model;

import com.ixnelio.common.db.entityfactory.EGAttribute;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.platform.db.IDatabase;
import com.ixnelio.common.platform.json.IJsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entity mapped to table "games", with its secondary info pages in games_secondaryinfopages.
 */
public class Game extends EGEntity {

    public final static String TABLE_NAME = "games";

    public final static String ENTITY_NAME = "games";

    private final static String LINK_TABLE = "games_secondaryinfopages";

    public Long id;

    public String name;

    public String image;

    /** The ids of the game's info pages, in their order. */
    public long[] secondaryinfopages = new long[0];

    @Override
    public EGAttribute[] getAttributes() {
        return concat(COMMON_FIELDS_LONG_ID,
                new EGAttribute[] { new EGAttribute("name", EGAttribute.Type.STRING),
                        new EGAttribute("image", EGAttribute.Type.STRING)
                });
    }

    @Override
    public void fromJSON(IJsonObject json) {
        super.fromJSON(json);
        // This line runs on every read and overwrites the list, unlike the attributes, which keep
        // their value when their key is absent.
        secondaryinfopages = json.getLongArray("secondaryinfopages");
    }

    /**
     * Writes the game's row and replaces its link rows, seqNo following the list order.
     */
    @Override
    public void doSQLiteUpdates(IDatabase db, String dataversion, Long namespace) {
        super.doSQLiteUpdates(db, dataversion, namespace);
        // Old links are deleted first so a shorter list leaves no stale rows: going from [4, 9, 2]
        // to [4, 9] drops the row with seqNo 2.
        deleteLinks(db);
        for (int seqNo = 0; seqNo < secondaryinfopages.length; seqNo++) {
            final Map<String, Object> link = new LinkedHashMap<String, Object>();
            link.put("games_id", id);
            link.put("secondaryinfopages", secondaryinfopages[seqNo]);
            // seqNo is the list index, so [12, 5] gives the links (id, 12, 0) and (id, 5, 1).
            link.put("seqNo", seqNo);
            db.replace(LINK_TABLE, link);
        }
    }

    @Override
    public void doSQLiteDeletes(IDatabase db) {
        super.doSQLiteDeletes(db);
        // The game's link rows go with it, matched by its current id.
        deleteLinks(db);
    }

    @Override
    public void doSQLiteDeleteAll(IDatabase db) {
        super.doSQLiteDeleteAll(db);
        // Clears every link row, not just this game's, in line with the whole-table delete above.
        db.delete(LINK_TABLE, null, null);
    }

    private void deleteLinks(IDatabase db) {
        db.delete(LINK_TABLE, "games_id=?", new String[] { String.valueOf(id) });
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

/*
 * Reads one entity's table: all of its rows, a single row by a numeric or a string id, and the
 * entity the table serves.
 */
package com.ixnelio.android.db.access.interfaces;

import com.ixnelio.common.db.entityfactory.GenieEntity;

import uk.co.alt236.easycursor.EasyCursor;

public interface DataAccessGeneric {

    EasyCursor getAll();

    EasyCursor getById(long id);

    EasyCursor getById(String id);

    GenieEntity getPrimaryEntity();
}

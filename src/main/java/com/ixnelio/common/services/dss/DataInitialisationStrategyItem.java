/*
 * Holds one page request that cannot change once built: the entity, the record offset it starts
 * at, how many records it asks for, and the entity's full record count, so a consumer can report
 * progress and detect an entity's first page.
 */
package com.ixnelio.common.services.dss;

import com.ixnelio.common.db.entityfactory.GenieEntity;

/**
 * One page of an entity set to download.
 */
public class DataInitialisationStrategyItem {

    private final GenieEntity mEntity;
    private final int mOffset;
    /**
     * The requested page length, which the last page may exceed. With 12 records the page at
     * offset 10 still asks for 5.
     */
    private final int mSize;
    private final int mTotalAvailable;

    public DataInitialisationStrategyItem(GenieEntity entity, int offset, int size, int totalAvailable) {
        mEntity = entity;
        mOffset = offset;
        mSize = size;
        mTotalAvailable = totalAvailable;
    }

    public GenieEntity getEntity() {
        return mEntity;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getSize() {
        return mSize;
    }

    public int getTotalAvailable() {
        return mTotalAvailable;
    }

    /**
     * True only for the first page, because the manager numbers each entity's pages from 0 in
     * PAGE_SIZE steps.
     */
    public boolean isStartingNewEntity() {
        return mOffset == 0;
    }
}

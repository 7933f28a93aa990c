/*
 * Asks the persister for each entity's record count and queues one item per page, entity after
 * entity in array order. Callers then drain the queue one item at a time. Both methods lock the
 * manager, so polling never sees a plan that is half built.
 */
package com.ixnelio.common.services.dss;

import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.providers.CommonNetworkPersister;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import javax.inject.Inject;

/**
 * Cuts each entity set into pages of PAGE_SIZE records, from the record counts of the server.
 */
public class DataInitialisationStrategyManager {

    /**
     * Records per page. The same value is also stored as each item's size.
     */
    public static final int PAGE_SIZE = 5;

    private final CommonNetworkPersister mPersister;
    private final Queue<DataInitialisationStrategyItem> mItems = new LinkedList<DataInitialisationStrategyItem>();

    @Inject
    public DataInitialisationStrategyManager(CommonNetworkPersister persister) {
        mPersister = persister;
    }

    public synchronized void createStrategy(GenieEntity[] entities, String dataVersion, Long namespace) throws StrategyCreationException {
        // Starting from an empty queue drops any pages left over from an earlier plan.
        mItems.clear();
        for (GenieEntity entity : entities) {
            final int count;
            try {
                count = mPersister.getEntityCount(entity, dataVersion, namespace);
            } catch (IOException e) {
                // One failed count aborts the plan, but pages already queued for earlier entities
                // stay until the next createStrategy call.
                throw new StrategyCreationException("Could not count " + entity.getEntityName(), e);
            }
            // A count of 12 yields offsets 0, 5 and 10. A count of 0 or less queues nothing for
            // that entity.
            for (int offset = 0; offset < count; offset += PAGE_SIZE) {
                mItems.add(new DataInitialisationStrategyItem(entity, offset, PAGE_SIZE, count));
            }
        }
    }

    /**
     * The next page to download, or null when all are handed out.
     */
    public synchronized DataInitialisationStrategyItem getNextWorkItem() {
        return mItems.poll();
    }
}

/*
 * Applies downloaded delta files to the local SQLite database in two passes over the same files.
 * The first pass only counts the records that map to a known entity, which gives progress
 * reporting a fixed total. The second pass runs inside one transaction: it reads each record into
 * an entity object and runs that object's SQLite deletes or updates. Each file is a JSON array of
 * objects whose "deletes" and "updates" sections map entity names to arrays of records. Both
 * passes share the fields holding the total, the running action index and the set of unknown
 * entity names.
 */
package com.ixnelio.android.services.dss;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.allerio.android.eventbus.events.notification.UpdateProgressEvent;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.net.container.DeltaReturn;
import com.ixnelio.android.net.providers.DeltaUtils;
import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.android.platform.json.GenieJsonObject;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.utils.StreamUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class DeltaV2Provider extends BaseDataSyncServiceProvider {

    private final Gson mGson = new Gson();
    /**
     * Holds entity names for which the factory returned null. Either pass can add to it, and it
     * lasts for the life of the instance, so a name found unknown while counting is skipped in the
     * applying pass without another factory call.
     */
    private final Set<String> mUnknownEntities = new HashSet<String>();
    private final String mBaseDeltaPath;
    /**
     * Total from the counting pass, used as the denominator of every progress event.
     */
    private int mMaxNumberOfActions;
    /**
     * Records applied so far in the current parse. It is reset to zero before the transaction and
     * advanced only for deletes and updates, never while counting.
     */
    private int mCurrentAction;

    @Inject
    public DeltaV2Provider() {
        super();
        // Each delta's file name, the first element of its pair, is appended to this path as is;
        // the pair's integer is not read anywhere here.
        mBaseDeltaPath =
                DeltaUtils.getFullDeltasDirectory(this.getContext(), getPersister().getNamespace());
    }

    private enum Action {
        DELETE, UPDATE, COUNT
    }

    private static final String SECTION_DELETES = "deletes";
    private static final String SECTION_UPDATES = "updates";

    /**
     * Returns true only after every file was read and applied and the transaction was marked
     * successful. An IOException or JSONException is logged and gives false. Other runtime
     * exceptions propagate after the finally block, such as the IllegalStateException JsonReader
     * throws on an unexpected token.
     */
    public boolean parse(DeltaReturn ret, String newVersion, SQLiteDatabase db) {

        List<Pair<String, Integer>> allDeltas = ret.getDeltas();
        long startTime = System.nanoTime();

        try {
            long res = 0;
            // Counting runs before beginTransaction and without a database, so a file that cannot
            // be opened or read fails here before anything is written.
            mMaxNumberOfActions = getNumberOfActions(allDeltas);
            mCurrentAction = 0;
            Log.info("^ DSS-DV2V2: Number of actions " + mMaxNumberOfActions);

            db.beginTransaction();
            for (Pair<String, Integer> deltaPair : allDeltas) {
                String deltaPath = mBaseDeltaPath + deltaPair.first;
                Log.info("^ DSS-DV2V2: Starting to parse " + deltaPath);
                res += parseFile(false, db, deltaPath, newVersion);
            }

            db.setTransactionSuccessful();
            Log.info("^ DSS-DV2V2: Finished Delta update. Total entities: " + res + " estimated Time: "
                    + TimeUnit.SECONDS.convert(System.nanoTime() - startTime, TimeUnit.NANOSECONDS));
            return true;

        } catch (IOException e) {
            Log.err("IO Error parsing deltas (V2)", e);
        } catch (JSONException e) {
            Log.err("Error parsing deltas (V2) - malformed JSON", e);
        } finally {
            // Runs on success and on failure; if setTransactionSuccessful was not reached, the
            // transaction ends without being marked successful.
            DbHelper.endTransaction(db);
        }

        return false;
    }

    private int getNumberOfActions(List<Pair<String, Integer>> allDeltas)
            throws IOException, JSONException {
        int res = 0;

        for (Pair<String, Integer> deltaPair : allDeltas) {
            String deltaPath = mBaseDeltaPath + deltaPair.first;
            res += parseFile(true, null, deltaPath, null);
        }

        return res;
    }

    /**
     * With countOnly true, db and dataversion may be null because the COUNT action never touches
     * them. Returns the sum of the counts of the recognised sections.
     */
    private int parseFile(boolean countOnly, SQLiteDatabase db, String filePath, String dataversion)
            throws IOException, JSONException {
        int res = 0;
        JsonReader reader = null;

        try {
            reader = new JsonReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
            reader.beginArray();
            while (reader.hasNext()) {
                if (reader.peek().equals(JsonToken.NULL)) {
                    reader.skipValue();
                    continue;
                }
                // A top-level object may hold several sections; each is read by its name, and the
                // object is closed after its last one.
                if (reader.peek().equals(JsonToken.BEGIN_OBJECT)) {
                    reader.beginObject();
                }

                // Any top-level element other than null or an object leaves no name to read here,
                // so JsonReader throws IllegalStateException, which parse does not catch.
                String sectionName = reader.nextName();
                Log.info("^ DSS-DV2V2: Reading section : '" + sectionName + "'");

                if (SECTION_DELETES.equals(sectionName)) {
                    res +=
                            performAction(countOnly ? Action.COUNT : Action.DELETE, reader, db,
                                    dataversion);
                } else if (SECTION_UPDATES.equals(sectionName)) {
                    res +=
                            performAction(countOnly ? Action.COUNT : Action.UPDATE, reader, db,
                                    dataversion);
                } else {
                    // An unrecognised section is skipped whole and adds nothing to the count, in
                    // either pass.
                    reader.skipValue();
                    Log.warn("^ DSS-DV2V2: Unknown section : '" + sectionName
                            + "' will not act!");
                }
                if (reader.peek().equals(JsonToken.END_OBJECT)) {
                    reader.endObject();
                }
            }
        } finally {
            StreamUtils.close(reader);
        }
        return res;
    }

    private void notifyProgress(String entity, Action action, String dataversion) {

        // mCurrentAction is advanced before this call, so events go out at the 5th, 10th, 15th
        // action. With 12 actions there are two events, 5/12 and 10/12, and the last two actions
        // are never reported.
        if (mCurrentAction % 5 == 0) {
            mEventBus.post(new UpdateProgressEvent(mCurrentAction, mMaxNumberOfActions));

            if (entity == null) {
                sendSyncUpdateBroadcast(0, mCurrentAction, mMaxNumberOfActions, "Initialising...");
            } else {
                String actionText;
                switch (action) {
                    case DELETE:
                        actionText = "Deleting";
                        break;
                    case UPDATE:
                        actionText = "Updating";
                        break;
                    case COUNT:
                        actionText = "Counting";
                        break;
                    default:
                        actionText = "Testing";
                        break;
                }
                sendSyncUpdateBroadcast(0, mCurrentAction, mMaxNumberOfActions, actionText + " "
                        + entity);
            }
        }

    }

    /**
     * Reads one section object whose names are entity names and whose values are arrays of records
     * or null. Returns how many records matched a known entity. For COUNT that is only a tally;
     * for DELETE and UPDATE each such record is also applied.
     */
    private long performAction(Action action, JsonReader reader, SQLiteDatabase db,
            String dataversion) throws IOException, JSONException {
        long res = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String entityName = reader.nextName();
            // A null in place of an entity's array is skipped, so beginArray is never called on
            // it.
            if (reader.peek().equals(JsonToken.NULL)) {
                reader.skipValue();
                continue;
            }

            reader.beginArray();
            while (reader.hasNext()) {
                if (reader.peek().equals(JsonToken.NULL)) { // reader.peek can return NULL (see above)
                    reader.skipValue();
                    continue;
                }
                if (entityName == null || mUnknownEntities.contains(entityName)) {
                    reader.skipValue();
                    continue;
                }

                // A fresh instance is created for every record, so no values carry over from the
                // previous record.
                EGEntity egEntity = new EGEntityFactory()
                        .createSyncableInstance(GenieEntity.fromString(entityName));

                if (egEntity != null) {
                    switch (action) {
                        // Only count
                        case COUNT:
                            res++;
                            reader.skipValue();
                            break;
                        case DELETE:
                        case UPDATE:
                            res++;
                            mCurrentAction++;

                            // read data into EGEntity
                            JsonElement ele = mGson.fromJson(reader, JsonElement.class);

                            // The record is rebuilt as an org.json object from its text. A record
                            // that is not a JSON object makes this constructor throw
                            // JSONException, and parse then returns false.
                            JSONObject jObject = new JSONObject(ele.toString());
                            egEntity.fromJSON(GenieJsonObject.fromRaw(jObject));
                            // Progress is reported after the record is read but before its SQL
                            // runs.
                            notifyProgress(entityName, action, dataversion);
                            DatabaseWrapper wrapper = new DatabaseWrapper(db);
                            if (action == Action.DELETE) {
                                egEntity.doSQLiteDeletes(wrapper);
                            } else if (action == Action.UPDATE) {
                                egEntity.doSQLiteUpdates(wrapper, dataversion, getPersister()
                                        .getNamespace());
                            }
                            break;
                        default:
                            reader.skipValue();
                            continue;
                    }
                } else {
                    // We got an unknown entity
                    mUnknownEntities.add(entityName);
                    // Once the name is recorded, the remaining records in this array, and in any
                    // later file, are skipped at the check above.
                    reader.skipValue();
                }
            }
            reader.endArray();
        }
        reader.endObject();
        return res;
    }
}

/*
 * Stores Pingback objects as rows of the pingback_storage table through a ContentResolver, keeping
 * a serialized copy of each object in the object column next to the uuid, state, type,
 * target_timestamp and create_at columns used for filtering. Writes turn a Pingback into
 * ContentValues with pingbackToValues and insert them one at a time or as a batch. Reads build a
 * where clause and sort order from the caller's filters, then rebuild each Pingback with
 * cursor2Pingback, which lets the row's _id, state and type override the deserialized values. Rows
 * whose object cannot be deserialized are collected by uuid during a read and deleted after the
 * cursor is closed. Database errors are reported and swallowed, so callers get 0, -1 or an empty
 * list instead of an exception.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.PingbackConfig;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.ExceptionUtil;
import org.velreren.android.pingback.internal.utils.ObjectUtils;

/**
 * SQLite-backed PingbackDataSource; the context, content URI and availability flag it relies on
 * come from BaseSQLiteDataSource.
 */
public class PingbackSQLiteDataSource extends BaseSQLiteDataSource implements PingbackDataSource {

    /**
     * Upper bound on rounds in cleanStaled's second phase, which deletes rows without create_at in
     * batches.
     */
    private static final int MAX_CLEANING_LOOP = 10;

    /**
     * Log tag shared by every log and error report in this class.
     */
    private static final String TAG = "PingbackManager.PingbackSQLiteDataSource";

    /** 以下，是数据库的字段名 **/
    private static final String[] COLUMNS = new String[]{"_id",
            "uuid",
            "state",
            "type",
            "target_timestamp",
            "object",
    };

    /**
     * Passes the context to the base class, which supplies mContext, mContentUri and
     * mDataSourceAvailable to the methods here.
     */
    public PingbackSQLiteDataSource(Context context) {
        super(context);
    }

    /**
     * Table name that the base class is given; the count queries below also name the same table
     * directly.
     */
    @Override
    protected String getTableName() {
        return "pingback_storage";
    }

    /**
     * Returns 0 for a null pingback or an unavailable source, the row id parsed from the returned
     * URI on success, and -1 when the insert throws or returns no usable URI.
     */
    @Override
    public long saveOrUpdateOne(Pingback pingback) {
        if (pingback == null) {
            return 0;
        }
        if (!mDataSourceAvailable) {
            PingbackLog.e(TAG, "saveOrUpdateOne error");
            return 0L;
        }
        long insertedId = -1;
        // Serializes the whole Pingback into the object column; _id is included only when the
        // pingback says it came from the database.
        ContentValues values = pingbackToValues(pingback);
        Uri uri = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            uri = resolver.insert(mContentUri, values);
        } catch (SQLException | IllegalArgumentException e) {
            handleDatabaseException(e, "PM_db_insert_failure",
                    String.valueOf(pingback));
        } catch (RuntimeException | ExceptionInInitializerError e) {
            ExceptionUtil.handle(TAG, e);
            PingbackLog.e(TAG, e);
        }
        // A null URI means the insert failed or was caught above, so insertedId keeps its -1.
        if (uri != null) {
            insertedId = parseId(uri);
            if (PingbackLog.isDebug()) {
                PingbackLog.d(TAG, "sql1 Pingback inserted with id: ",
                        insertedId,
                        " ",
                        pingback.getUuidValue());
            }
        }
        return insertedId;
    }

    /**
     * Inserts all pingbacks in one applyBatch call and returns how many results carry a parseable
     * row id; any failure of the batch returns 0.
     */
    @Override
    public int saveOrUpdateAll(List<Pingback> pingbacks) {
        if (!mDataSourceAvailable) {
            PingbackLog.e(TAG, "saveOrUpdateAll error");
            return 0;
        }
        if (pingbacks == null || pingbacks.isEmpty()) {
            return 0;
        }
        // One insert operation per pingback, added in list order, so results[i] corresponds to
        // pingbacks.get(i) in the loop below.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(pingbacks.size());
        for (Pingback pingback : pingbacks) {
            operations.add(ContentProviderOperation.newInsert(mContentUri)
                    .withValues(pingbackToValues(pingback))
                    .build());
        }
        ContentProviderResult[] results = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            // The batch goes to the provider's authority instead of mContentUri, because
            // applyBatch dispatches by authority and each operation carries its own URI.
            results = resolver.applyBatch(PingbackContentProvider.sAuthority, operations);
        } catch (SQLException | IllegalArgumentException | RemoteException | OperationApplicationException e) {
            handleDatabaseException(e, "PM_db_insert_multiple_failure", pingbacks);
        } catch (RuntimeException | ExceptionInInitializerError e) {
            ExceptionUtil.handle(TAG, e);
            PingbackLog.e(TAG, e);
        }

        // results stays null when applyBatch threw, in which case nothing is counted as inserted.
        if (results == null) {
            return 0;
        }

        int total = 0;
        int i = 0;
        for (ContentProviderResult result : results) {
            // parseId gives -1 for a null or non-numeric result URI, so such entries are skipped
            // and not counted.
            long insertedId = parseId(result.uri);
            if (insertedId >= 0) {
                if (PingbackLog.isDebug()) {
                    PingbackLog.d(TAG, "sql2 Pingback inserted with id: ",
                            insertedId,
                            " ",
                            pingbacks.get(i).getUuidValue());
                }
                total++;
            }
            // i is advanced for every result, counted or not, to keep it aligned with the input
            // list.
            i++;
        }
        return total;
    }

    /**
     * Deletes the single row whose uuid column equals this pingback's uuid; a null pingback or
     * null uuid is ignored.
     */
    @Override
    public void deleteOne(Pingback pingback) {
        if (!mDataSourceAvailable) {
            PingbackLog.e(TAG, "deleteOne error");
            return;
        }
        if (pingback == null || pingback.getUuid() == null) {
            return;
        }
        // The uuid value is quoted as a string literal in the where clause itself, so no selection
        // arguments are passed.
        StringBuilder where = new StringBuilder();
        where.append("uuid");
        where.append('=');
        where.append('\'').append(pingback.getUuidValue()).append('\'');

        int affected = 0;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            affected = resolver.delete(mContentUri, where.toString(), null);
        } catch (SQLException | IllegalArgumentException e) {
            handleDatabaseException(e, "PM_db_deleteOne_failure", pingback);
        } catch (RuntimeException | ExceptionInInitializerError e) {
            ExceptionUtil.handle(TAG, e);
            PingbackLog.e(TAG, e);
        }
        // affected stays 0 when the delete threw, so the log reads the same as a delete that
        // matched nothing.
        if (PingbackLog.isDebug()) {
            PingbackLog.d(TAG, "deleteOne, affected: ", affected, ", uuid: ",
                    pingback.getUuidValue());
        }
    }

    /**
     * Shared delete helper for the uuid IN clauses built by deletePingbacksById and deleteAll;
     * returns the affected row count, or 0 on any caught error.
     */
    private int delete(String where) {
        int affected = 0;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            affected = resolver.delete(mContentUri, where, null);
        } catch (SQLException | IllegalArgumentException e) {
            handleDatabaseException(e, "PM_db_delete_failure", where);
        } catch (RuntimeException | ExceptionInInitializerError e) {
            ExceptionUtil.handle(TAG, e);
            PingbackLog.e(TAG, e);
        }
        if (PingbackLog.isDebug()) {
            PingbackLog.d(TAG, "deleteAll, affected: ", affected,
                    " Where: ", where);
        }
        return affected;
    }

    /**
     * Deletes rows by raw uuid strings, for example the uuids collected from rows that failed to
     * deserialize; returns the number deleted.
     */
    public int deletePingbacksById(List<String> uuids) {
        if (!mDataSourceAvailable) {
            PingbackLog.e(TAG, "deletePingbacksById error");
            return 0;
        }
        if (uuids == null || uuids.isEmpty()) {
            return 0;
        }

        // i counts only the non-null uuids that have been written, so each one goes into the next
        // free slot of the array.
        int i = 0;
        String[] uuidsArray = new String[uuids.size()];
        for (String uuid : uuids) {
            if (uuid != null) {
                uuidsArray[i] = "'" + uuid + "'";
                i++;
            }
        }
        // For uuids ["a", "b"] this builds the clause uuid IN ('a','b').
        String where = "uuid IN (" + TextUtils.join(",", uuidsArray) + ")";
        return delete(where);
    }

    /**
     * Deletes the rows matching the uuids of the given pingbacks and returns the affected count.
     */
    @Override
    public int deleteAll(List<Pingback> pingbacks) {
        if (!mDataSourceAvailable) {
            PingbackLog.e(TAG, "deleteAll error");
            return 0;
        }
        if (pingbacks == null || pingbacks.isEmpty()) {
            return 0;
        }
        List<String> array = new ArrayList<>(pingbacks.size());
        Pingback pingback;
        // Uses an explicit Iterator so entries whose id is -1 can be removed from the caller's
        // list in place; null entries are skipped but kept.
        for (Iterator<Pingback> it = pingbacks.iterator(); it.hasNext(); ) {
            pingback = it.next();
            if (pingback == null) {
                continue;
            }
            // An id of -1 is the value cursor2Pingback assigns when the _id column cannot be read,
            // and such entries are removed from the list without being deleted.
            if (pingback.getId() == -1) {
                it.remove();
                continue;
            }
            array.add("'" + pingback.getUuidValue() + "'");
        }
        // Every entry was null or had id -1, so no delete is issued.
        if (array.isEmpty()) {
            return 0;
        }
        String where = "uuid IN (" + TextUtils.join(",", array) + ")";
        return delete(where);
    }

    /**
     * state -1 and timingPolicy -1 add no filters, so every row is returned, newest _id first,
     * capped at Integer.MAX_VALUE.
     */
    @Override
    public List<Pingback> getAll() {
        return getPingbacks(-1, Integer.MAX_VALUE,
                0, -1);
    }

    /**
     * Rows with state 0 and type 0 whose target_timestamp is at or before the given time, ordered
     * by target_timestamp descending.
     */
    @Override
    public List<Pingback> getDelayPending(long timestamp) {
        return getPingbacks(0, Integer.MAX_VALUE,
                timestamp, 0);
    }

    /**
     * Rows with state 0 and the given type, newest _id first, at most limit rows when limit is
     * positive.
     */
    @Override
    public List<Pingback> getPending(int timingPolicy, int limit) {
        return getPingbacks(timingPolicy, limit, 0, 0);
    }

    /**
     * Same as above but also requires target_timestamp at or before the given time when that time
     * is positive.
     */
    @Override
    public List<Pingback> getPending(int timingPolicy, int limit, long timestamp) {
        return getPingbacks(timingPolicy, limit, timestamp, 0);
    }

    /**
     * Loads rows for start-up regardless of state: every row with a non-zero type, plus type-0
     * rows whose target time has been reached.
     */
    @Override
    public List<Pingback> getAllForStart(long timestamp, int limit) {
        List<Pingback> pingbackList = new ArrayList<>();
        if (!mDataSourceAvailable) {
            PingbackLog.e(TAG, "getAllForStart error");
            return pingbackList;
        }

        // A non-positive timestamp is replaced by the current time, so the target-time condition
        // below always has a concrete bound.
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis();
        }
        StringBuilder where = new StringBuilder();
        where.append("type")
                .append("<>")
                .append(0);
        String sortOrder = "create_at DESC, target_timestamp DESC";
        // With timestamp 1000 the clause becomes type<>0 OR (type=0 AND target_timestamp<=1000).
        if (timestamp > 0) {
            where.append(" OR (")
                    .append("type")
                    .append("=")
                    .append(0)

                    .append(" AND ")
                    .append("target_timestamp")
                    .append("<=")
                    .append(String.valueOf(timestamp))

                    .append(")");
        } else {
            sortOrder = "create_at DESC, _id DESC";
        }
        // The limit is appended to the sort string, which works because ORDER BY is the last
        // clause before LIMIT in the SQL SQLite builds.
        if (limit > 0) {
            sortOrder = sortOrder + " LIMIT " + limit;
        }

        List<String> failedUuids = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(mContentUri, COLUMNS, where.toString(),
                    null, sortOrder);
            if (cursor != null) {
                // The failure list is created only when a cursor was returned, so it stays null if
                // the query threw before that.
                failedUuids = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Pingback pingback = cursor2Pingback(cursor, failedUuids);
                    if (pingback != null) {
                        pingbackList.add(pingback);
                    }
                }
            }
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            handleDatabaseException(e, "PM_db_getAllForStart",
                    String.format(Locale.SIMPLIFIED_CHINESE, "getAllForStart: limit: %d, targetTime: %d",
                            limit, timestamp));
        } catch (RuntimeException | ExceptionInInitializerError e) {
            ExceptionUtil.handle(TAG, e);
            PingbackLog.e(TAG, e);
        } finally {
            // Closed in finally so the cursor is released on every path before the cleanup delete
            // below opens another operation.
            closeCursor(cursor);
        }
        if (PingbackLog.isDebug()) {
            PingbackLog.v(TAG, "getAllForStart: ", pingbackList.size(), " pingbacks");
        }
        // Remove rows whose stored object could not be deserialized
        if (failedUuids != null && !failedUuids.isEmpty()) {
            // Deletion runs after the cursor is closed, so rows that cannot be read are removed
            // and not returned again by later reads.
            int deleted = deletePingbacksById(failedUuids);
            PingbackLog.v(TAG, "Failed to convert persistent Pingback: ",
                    String.valueOf(failedUuids.size()), "; Deleted ", String.valueOf(deleted));
        }

        return pingbackList;
    }

    /**
     * General query used by the getAll/getPending family: a negative state or timingPolicy and a
     * non-positive targetTime each drop that filter, and a non-positive limit drops the LIMIT.
     */
    @Override
    public List<Pingback> getPingbacks(int timingPolicy, int limit, long targetTime, int state) {
        List<Pingback> pingbackList = new ArrayList<>();
        if (!mDataSourceAvailable) {
            PingbackLog.e(TAG, "getPingbacks error");
            return pingbackList;
        }
        StringBuilder where = new StringBuilder();
        // Filters are joined with AND, and the length check decides whether a separator is needed;
        // for state 0, timingPolicy 1 the clause is state=0 AND type=1.
        if (state >= 0) {
            where.append("state").append("=").append(state);
        }
        if (timingPolicy >= 0) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("type")
                    .append("=")
                    .append(timingPolicy);
        }
        // Default order is newest row first; once a target time filter is present the rows are
        // ordered by target time first, with _id breaking ties.
        String sortOrder = "_id DESC";
        if (targetTime > 0) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("target_timestamp")
                    .append("<=")
                    .append(String.valueOf(targetTime));
            sortOrder = "target_timestamp DESC, _id DESC";
        }
        // For example, limit 50 makes the sort string _id DESC LIMIT 50.
        if (limit > 0) {
            sortOrder = sortOrder + " LIMIT " + limit;
        }

        // Filled by cursor2Pingback with uuids of rows whose object deserialized to null; used for
        // the cleanup after the cursor closes.
        List<String> failedUuids = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(mContentUri, COLUMNS, where.toString(),
                    null, sortOrder);
            if (cursor != null) {
                failedUuids = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Pingback pingback = cursor2Pingback(cursor, failedUuids);
                    if (pingback != null) {
                        pingbackList.add(pingback);
                    }
                }
            }
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            handleDatabaseException(e, "PM_db_getPingbacks",
                    String.format(Locale.SIMPLIFIED_CHINESE, "type: %d, limit: %d, targetTime: %d",
                            timingPolicy, limit, targetTime));
        } catch (RuntimeException | ExceptionInInitializerError e) {
            ExceptionUtil.handle(TAG, e);
            PingbackLog.e(TAG, e);
        } finally {
            closeCursor(cursor);
        }
        if (PingbackLog.isDebug()) {
            PingbackLog.v(TAG, "getPending: ", pingbackList.size(), " pingbacks");
        }
        // Remove rows whose stored object could not be deserialized
        if (failedUuids != null && !failedUuids.isEmpty()) {
            // Returns the deleted count only for logging; the returned list already excludes the
            // failed rows.
            int deleted = deletePingbacksById(failedUuids);
            PingbackLog.v(TAG, "Failed to convert persistent Pingback: ",
                    String.valueOf(failedUuids.size()), "; Deleted ", String.valueOf(deleted));
        }

        return pingbackList;
    }

    /**
     * Transform cursor into pingback object
     */
    private Pingback cursor2Pingback(Cursor cursor, List<String> failedUuids) {
        // Rows with no readable blob are skipped by returning null without recording their uuid,
        // so they are not deleted.
        int index = cursor.getColumnIndexOrThrow("object");
        byte[] bytes = getBlobSafe(cursor, index);
        if (bytes == null) {
            return null;
        }
        Pingback pingback = null;
        try {
            // The object is rebuilt from the blob, then the row columns override the fields that
            // the table can change without rewriting the blob.
            pingback = (Pingback) ObjectUtils.byteArray2Object(bytes);
            long id = getLongSafe(cursor, cursor.getColumnIndexOrThrow("_id"), -1);
            int state = getIntSafe(cursor, cursor.getColumnIndexOrThrow("state"), -1);
            if (pingback != null) {
                // The database _id is copied onto the object because later deletes by deleteAll
                // skip entries whose id is -1.
                pingback.setId(id); // id is essential
                pingback.setState(state); // 数据库中的状态为准

                // Only a missing uuid is filled in from the row; an existing one on the object is
                // kept even if the column differs.
                if (pingback.getUuid() == null) {
                    String uuidValue = getStringSafe(cursor, cursor.getColumnIndexOrThrow("uuid"), "");
                    pingback.setUuid(uuidValue);
                }

                int timingPolicy = getIntSafe(cursor, cursor.getColumnIndexOrThrow("type"), -1);
                // The type column wins over the serialized timing policy when they differ; -1
                // means the column could not be read and leaves the object unchanged.
                if (timingPolicy != -1 && timingPolicy != pingback.getTimingPolicy()) {
                    setTimingPolicy(pingback, timingPolicy);
                }
            } else if (failedUuids != null) {
                String uuid = getStringSafe(cursor, cursor.getColumnIndexOrThrow("uuid"), "");
                if (!TextUtils.isEmpty(uuid)) {
                    failedUuids.add(uuid);
                }
            }
        } catch (IllegalArgumentException | ExceptionInInitializerError e) {
            ExceptionUtil.handle(TAG, e);
        }
        return pingback;
    }

    /**
     * No state or type filter, so every row is counted.
     */
    @Override
    public int getAllCount() {
        return getPingbackCount(-1, -1);
    }

    /**
     * Counts rows with state 0 of any type.
     */
    @Override
    public int getPingbackCount() {
        return getPingbackCount(-1, 0);
    }

    /**
     * Counts rows with state 0 and the given type.
     */
    @Override
    public int getPingbackCount(int timingPolicy) {
        return getPingbackCount(timingPolicy, 0);
    }

    /**
     * Builds the same state/type clause as getPingbacks and counts matching rows through the
     * provider's queryNumEntries; the long total is narrowed to int.
     */
    @Override
    public int getPingbackCount(int timingPolicy, int state) {
        if (!mDataSourceAvailable) {
            PingbackLog.e(TAG, "getPingbackCount error");
            return 0;
        }
        StringBuffer where = new StringBuffer();
        if (state >= 0) {
            where.append("state").append("=").append(state);
        }
        if (timingPolicy >= 0) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("type")
                    .append("=")
                    .append(timingPolicy);
        }
        long total = 0L;
        try {
            total = PingbackContentProvider.queryNumEntries(mContext, "pingback_storage", where.toString(), null);
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            handleDatabaseException(e, "PM_db_getPingbacks", "Failed");
        } catch (RuntimeException | ExceptionInInitializerError e) {
            ExceptionUtil.handle(TAG, e);
            PingbackLog.e(TAG, e);
        }
        return (int) total;
    }

    /**
     * Deletes rows created before the given time in two phases: a direct delete on create_at, then
     * batched cleanup of rows whose create_at is NULL, judged by the createAt inside the
     * serialized object.
     */
    @Override
    public void cleanStaled(long createdBeforeDate) {
        if (!mDataSourceAvailable) {
            PingbackLog.e(TAG, "cleanStaled error");
            return;
        }
        // A non-positive cutoff is ignored, so no delete is issued.
        if (createdBeforeDate <= 0) {
            return;
        }
        int affected = 0;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            // create_at<? never matches NULL in SQL, which is why rows without create_at need the
            // second phase below.
            affected = resolver.delete(mContentUri,
                    "create_at<?",
                    new String[]{String.valueOf(createdBeforeDate)});
        } catch (SQLException | IllegalArgumentException e) {
            handleDatabaseException(e, "PM_db_cleanStaled_failure", null);
        } catch (RuntimeException | ExceptionInInitializerError e) {
            ExceptionUtil.handle(TAG, e);
            PingbackLog.e(TAG, e);
        }

        // Number of NULL create_at rows at the start; each round subtracts what it deleted, so the
        // loop ends once the count reaches zero.
        long leftCreateAtNullSize = queryNullCreateAtCount();
        int clearOldLoopStep = 0;
        // At most MAX_CLEANING_LOOP rounds run, each loading at most one batch of rows.
        while (leftCreateAtNullSize > 0 && clearOldLoopStep < MAX_CLEANING_LOOP) {
            final int affectedInLoop = removeStaledPingbackWithoutCreateAt(createdBeforeDate);
            // A round that deletes nothing would reload the same first batch in the next round, so
            // the loop stops there.
            if (affectedInLoop == 0) {
                break; // avoid an endless loop here
            }
            leftCreateAtNullSize = leftCreateAtNullSize - affectedInLoop;
            affected = affected + affectedInLoop;

            clearOldLoopStep++;
        }

        if (PingbackLog.isDebug()) {
            PingbackLog.d(TAG, "cleanStaled, affected: ", affected);
        }
    }

    /**
     * Counts rows whose create_at column is NULL; returns 0 when the source is unavailable or the
     * count query fails.
     */
    private long queryNullCreateAtCount() {
        if (!mDataSourceAvailable) {
            PingbackLog.e(TAG, "queryNullCreateAtCount error");
            return 0;
        }

        long total = 0L;
        try {
            total = PingbackContentProvider.queryNumEntries(mContext, "pingback_storage",
                    "create_at is NULL", null);
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            handleDatabaseException(e, "PM_db_getPingbacks", "Failed");
        } catch (RuntimeException | ExceptionInInitializerError e) {
            ExceptionUtil.handle(TAG, e);
            PingbackLog.e(TAG, e);
        }
        return (int) total;
    }

    /**
     * Loads the oldest batch of rows with NULL create_at, keeps those whose deserialized createAt
     * is before the cutoff, deletes them by uuid and returns the count.
     */
    private int removeStaledPingbackWithoutCreateAt(long createdBeforeDate) {
        int affected = 0;
        List<Pingback> staledPingbackList = null;
        Cursor cursor = null;
        try {
            // Batch size comes from PingbackConfig, ordered by ascending _id so the oldest
            // inserted rows are examined first.
            String sortOrder = "_id ASC LIMIT " + PingbackConfig.getMaxDbLoadLimitation();
            ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(mContentUri, COLUMNS,
                    "create_at is NULL", null, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                staledPingbackList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // Null is passed for the failure list, so rows that fail to deserialize here
                    // are dropped without being deleted.
                    Pingback pingback = cursor2Pingback(cursor, null);
                    if (pingback != null
                            && pingback.getCreateAt() < createdBeforeDate) {
                        staledPingbackList.add(pingback);
                    }
                }
            }
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            handleDatabaseException(e, "PM_db_tempMethodToClearOldData", null);
        } catch (RuntimeException | ExceptionInInitializerError e) {
            ExceptionUtil.handle(TAG, e);
            PingbackLog.e(TAG, e);
        } finally {
            closeCursor(cursor);
        }

        if (staledPingbackList != null) {
            // deleteAll also removes any entries with id -1 from the list before deleting the
            // rest.
            affected = affected + deleteAll(staledPingbackList);
        }
        return affected;
    }

    /**
     * Inserts an already serialized object as a new row with state 0 and target_timestamp 0;
     * errors are logged and the method returns normally.
     */
    @Override
    public void saveRawData(int id, int type, String uuid, byte[] rawData, long createdAtTimestamp) {
        if (!mDataSourceAvailable) {
            PingbackLog.e(TAG, "saveRawData error");
            return;
        }
        final ContentValues values = new ContentValues();
        // Only a positive id is written to _id; otherwise the column is left out of the insert.
        if (id > 0) {
            values.put("_id", id);
        }
        values.put("create_at", createdAtTimestamp);
        // An empty or null uuid is replaced by a random UUID so the row can later be matched by
        // uuid deletes.
        values.put("uuid", TextUtils.isEmpty(uuid) ? UUID.randomUUID().toString() : uuid);
        values.put("state", 0);
        values.put("type", type);
        values.put("target_timestamp", 0);
        values.put("object", rawData);

        try {
            final ContentResolver resolver = mContext.getContentResolver();
            resolver.insert(mContentUri, values);
        } catch (SQLException | IllegalArgumentException | ExceptionInInitializerError e) {
            PingbackLog.e(TAG, e);
        } catch (RuntimeException e) {
            ExceptionUtil.handle(TAG, e);
            PingbackLog.e(TAG, e);
        }
    }

    /**
     * Maps a Pingback to the column values used by the inserts above.
     */
    private static ContentValues pingbackToValues(Pingback pingback) {
        ContentValues values = new ContentValues();
        // _id is sent only for pingbacks that came from the database, so new pingbacks leave it
        // out of the insert.
        if (pingback.isFromDb()) {
            values.put("_id", pingback.getId());
        }
        values.put("create_at", pingback.getCreateAt());
        values.put("uuid", pingback.getUuidValue());
        values.put("state", pingback.getState());
        values.put("type", pingback.getTimingPolicy());
        values.put("target_timestamp", pingback.getSendTargetTimeMillis());
        values.put("object", ObjectUtils.object2ByteArray(pingback));
        return values;
    }

    /**
     * Reads the numeric last path segment of an insert URI; returns -1 for a null URI or when
     * parsing throws.
     */
    private static long parseId(Uri uri) {
        if (uri == null) {
            return -1;
        }
        long id = -1;
        try {
            id = ContentUris.parseId(uri);
        } catch (UnsupportedOperationException
                | NumberFormatException ignore) {
        }
        return id;
    }

    /**
     * Writes the private mTimingPolicy field by reflection; if the field is missing or cannot be
     * set, the pingback keeps its serialized value and no error is reported.
     */
    private static void setTimingPolicy(Pingback pingback, int timingPolicy) {
        try {
            Field field = Pingback.class.getDeclaredField("mTimingPolicy");
            field.setAccessible(true);
            field.set(pingback, timingPolicy);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }
}

/*
 * Tracks recently added pingback records to detect duplicates, and decides whether a pingback
 * takes the store-first path. contains and addPingback are static synchronized, so they share the
 * class lock and do not interleave with each other. addPingback prunes stale entries before it
 * inserts. useOptAddLogic checks the pingback's own flag first, then a comma-separated id list
 * from CloudControlManager.
 */
package org.velreren.android.pingback;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.velreren.android.pingback.internal.PingbackRecord;
import org.velreren.android.pingback.internal.logger.PingbackLog;

public class PingbackRecordUtils {
    private static final String TAG = "PingbackManager.PingbackRecord";
    /**
     * Records whose timestamp is more than FIVE_SECONDS (5000 ms) old are pruned, but only when a
     * record is added.
     */
    private static final long FIVE_SECONDS = 5000L;

    /**
     * Scans every record instead of relying on hashing; a match needs both the same creation time
     * and the same uuid, and an empty set returns false.
     */
    public static synchronized boolean contains(HashSet<PingbackRecord> pingbackSet, Pingback pingback) {
        for (PingbackRecord record : pingbackSet) {
            if (pingback.getCreateAt() == record.getCreatedTime() && TextUtils.equals(pingback.getUuidValue(), record.getId())) {
                PingbackLog.d(TAG, "包含重复的Pingback");
                return true;
            }
        }

        return false;
    }

    public static synchronized void addPingback(HashSet<PingbackRecord> pingbackSet, Pingback pingback) {
        long currentTime = System.currentTimeMillis();
        PingbackRecord record = new PingbackRecord(pingback.getCreateAt(), pingback.getUuidValue());
        Iterator<PingbackRecord> iterator = pingbackSet.iterator();
        while (iterator.hasNext()) {
            PingbackRecord item = iterator.next();
            long elapse = currentTime - item.getTimeStamp();
            // For example, with now 20000, a record stamped 14000 gives 6000 and is removed, while
            // an elapse of exactly 5000 is kept.
            if (elapse > FIVE_SECONDS) {
                iterator.remove();
            }
        }

        pingbackSet.add(record);
        PingbackLog.d(TAG, "添加记录，size=" + pingbackSet.size());
    }

    public static boolean useOptAddLogic(Pingback pingback) {
        if (pingback.isPrefStorageThenSend()) {
            return true;
        }

        String path = pingback.getOriginPath();
        String currentHit = CloudControlManager.getPreferStorage();
        if (TextUtils.isEmpty(currentHit)) {
            return false;
        }

        String sid = pingback.getParams().get("t");
        // For example, path "/b" and t "3" give "/b-3", which matches the list "/b-3,/act-20";
        // split does not trim, so spaces around commas stop a match.
        String uid = path + "-" + sid;
        List<String> idList = Arrays.asList(currentHit.split(","));
        return idList.contains(uid);
    }
}

package org.velreren.android.pingback.internal.db;

import java.util.List;

import org.velreren.android.pingback.Pingback;

/**
 * A store of pingbacks waiting to be sent. Policy and state -1 mean any; state 0 waits, 1 is
 * being sent.
 */
public interface PingbackDataSource {
    /**
     * @return the row's id, 0 or less when nothing was saved
     */
    long saveOrUpdateOne(Pingback pingback);

    int saveOrUpdateAll(List<Pingback> pingbacks);

    void saveRawData(int id, int type, String uuid, byte[] rawData, long createdAtTimestamp);

    void deleteOne(Pingback pingback);

    int deleteAll(List<Pingback> pingbacks);

    void cleanStaled(long createdBeforeDate);

    List<Pingback> getAll();

    /**
     * Delayed pingbacks due by the timestamp.
     */
    List<Pingback> getDelayPending(long timestamp);

    List<Pingback> getPending(int timingPolicy, int limit);

    List<Pingback> getPending(int timingPolicy, int limit, long timestamp);

    /**
     * All but the delayed pingbacks not yet due, newest first.
     */
    List<Pingback> getAllForStart(long timestamp, int limit);

    List<Pingback> getPingbacks(int timingPolicy, int limit, long targetTime, int state);

    int getAllCount();

    int getPingbackCount();

    int getPingbackCount(int timingPolicy);

    int getPingbackCount(int timingPolicy, int state);
}

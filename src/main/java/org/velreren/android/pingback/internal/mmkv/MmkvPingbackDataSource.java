/*
 * A PingbackDataSource that keeps nothing: every write does nothing and returns 0, every read
 * returns a new empty ArrayList, and every count is 0, so a caller that loads from it finds no
 * pingbacks to deliver.
 */
package org.velreren.android.pingback.internal.mmkv;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.db.PingbackDataSource;

/**
 * The MMKV store, which this program does not have (see MmKvInit): it holds nothing and saves
 * nothing, so every pingback goes to the SQLite store.
 */
public class MmkvPingbackDataSource implements PingbackDataSource {
    @Override
    public long saveOrUpdateOne(Pingback pingback) {
        // 0 means nothing was saved, so PingbackExecutorUtil.savePingback leaves the pingback's id
        // unchanged.
        return 0;
    }

    @Override
    public int saveOrUpdateAll(List<Pingback> pingbacks) {
        return 0;
    }

    @Override
    public void saveRawData(int id, int type, String uuid, byte[] rawData, long createdAtTimestamp) {
    }

    @Override
    public void deleteOne(Pingback pingback) {
    }

    @Override
    public int deleteAll(List<Pingback> pingbacks) {
        // 0 rows deleted, matching the empty reads.
        return 0;
    }

    @Override
    public void cleanStaled(long createdBeforeDate) {
    }

    @Override
    public List<Pingback> getAll() {
        // A new list each call, so callers may add to it without affecting other calls.
        return new ArrayList<>();
    }

    @Override
    public List<Pingback> getDelayPending(long timestamp) {
        return new ArrayList<>();
    }

    @Override
    public List<Pingback> getPending(int timingPolicy, int limit) {
        return new ArrayList<>();
    }

    @Override
    public List<Pingback> getPending(int timingPolicy, int limit, long timestamp) {
        return new ArrayList<>();
    }

    @Override
    public List<Pingback> getAllForStart(long timestamp, int limit) {
        return new ArrayList<>();
    }

    @Override
    public List<Pingback> getPingbacks(int timingPolicy, int limit, long targetTime, int state) {
        return new ArrayList<>();
    }

    @Override
    public int getAllCount() {
        // Kept at 0, so the counts agree with the empty lists the reads return.
        return 0;
    }

    @Override
    public int getPingbackCount() {
        return 0;
    }

    @Override
    public int getPingbackCount(int timingPolicy) {
        return 0;
    }

    @Override
    public int getPingbackCount(int timingPolicy, int state) {
        return 0;
    }
}

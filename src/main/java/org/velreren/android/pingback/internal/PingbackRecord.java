package org.velreren.android.pingback.internal;

import java.util.Objects;

/**
 * A pingback handed over lately (its creation time and uuid), to drop it if it comes again.
 */
public class PingbackRecord {
    private final long mCreatedTime;
    private final String mId;
    private final long mTimeStamp = System.currentTimeMillis();

    public PingbackRecord(long createdTime, String uuid) {
        mCreatedTime = createdTime;
        mId = uuid;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public String getId() {
        return mId;
    }

    /**
     * When this record was made.
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PingbackRecord && ((PingbackRecord) o).mCreatedTime == mCreatedTime
                && Objects.equals(((PingbackRecord) o).mId, mId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCreatedTime, mId);
    }
}

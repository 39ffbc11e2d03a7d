package org.velreren.android.pingback;

import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.velreren.android.pingback.params.GlobalParameterAppender;

/**
 * One pingback: a URL and its parameters, with how and when it is to be sent. It is stored whole
 * (serialized) while it waits. Timing policies: 0 delayed until its send target time, 1 sent at
 * once, 2 accumulated and sent with a full batch.
 */
public class Pingback implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int MAX_RETRY_TIMES = 3;
    private static final long RETRY_DELAY_MILLIS = 30000L;

    private String mUrl;
    private boolean mPostMethod;
    private final HashMap<String, String> mParams = new HashMap<>();
    private transient GlobalParameterAppender mParameterAppender;
    private String mName;
    private String[] mSignatureKeys;
    private boolean mEnableSchema;
    private boolean mGuaranteed;
    private boolean mPrefStorageThenSend;
    private boolean mRetry;
    private boolean mHighPriority;
    private int mTimingPolicy;
    private long mDelayTimeMillis;
    private long mSendTargetTimeMillis;
    private final long mCreateAt = System.currentTimeMillis();
    private String mUuid = UUID.randomUUID().toString();
    private long mId = -1;
    private int mState;
    private int mRetryCount;

    private Pingback(int timingPolicy) {
        mTimingPolicy = timingPolicy;
    }

    /**
     * A pingback sent as soon as it is handed over; setDelayTimeMillis makes it a delayed one.
     */
    public static Pingback instantPingback() {
        return new Pingback(1);
    }

    /**
     * A pingback kept until enough of its kind are stored, then sent with them.
     */
    public static Pingback accumulatePingback() {
        return new Pingback(2);
    }

    /**
     * Hands the pingback to the default manager, with the global parameters added now. Without a
     * manager (none set up, and none made by the init checker) the fault is logged and the pingback
     * dropped.
     */
    public void send() {
        if (!PingbackManager.checkInitializedOrThrow()) {
            return;
        }
        if (mParameterAppender != null) {
            mParameterAppender.appendParameters(mParams);
        }
        IPingbackManager manager = PingbackManager.getDefault();
        if (manager instanceof PingbackManagerInternal) {
            ((PingbackManagerInternal) manager).send(this);
        }
    }

    public Pingback initUrl(String url) {
        mUrl = url;
        return this;
    }

    public Pingback usePostMethod() {
        mPostMethod = true;
        return this;
    }

    public Pingback addParams(Map<String, String> params) {
        if (params != null) {
            mParams.putAll(params);
        }
        return this;
    }

    public Pingback addParam(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public Pingback initParameters(Map<String, String> params) {
        mParams.clear();
        return addParams(params);
    }

    public Pingback setParameterAppender(GlobalParameterAppender appender) {
        mParameterAppender = appender;
        return this;
    }

    public Pingback setName(String name) {
        mName = name;
        return this;
    }

    public Pingback setSignatureKeys(String[] keys) {
        mSignatureKeys = keys;
        return this;
    }

    public Pingback setEnableSchema(boolean enable) {
        mEnableSchema = enable;
        return this;
    }

    public Pingback setGuaranteed(boolean guaranteed) {
        mGuaranteed = guaranteed;
        return this;
    }

    public Pingback preferStorageThenSend(boolean prefer) {
        mPrefStorageThenSend = prefer;
        return this;
    }

    public Pingback enableRetry() {
        mRetry = true;
        return this;
    }

    public Pingback setHighPriority(boolean highPriority) {
        mHighPriority = highPriority;
        return this;
    }

    /**
     * A positive delay makes this a delayed pingback (policy 0); 0 sends it at once (policy 1).
     */
    public Pingback setDelayTimeMillis(long delay) {
        mDelayTimeMillis = delay;
        mTimingPolicy = delay > 0 ? 0 : 1;
        return this;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setState(int state) {
        mState = state;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    /**
     * Sets and returns the time this pingback is due: now plus its delay.
     */
    public long updateSendTargetTime() {
        mSendTargetTimeMillis = System.currentTimeMillis() + mDelayTimeMillis;
        return mSendTargetTimeMillis;
    }

    public void updateRetryTimes() {
        mRetryCount++;
    }

    /**
     * Takes one more retry if any is left: the pingback becomes a delayed one, each retry waiting
     * longer than the one before.
     */
    public boolean handleRetry() {
        if (mRetryCount >= MAX_RETRY_TIMES) {
            return false;
        }
        mRetryCount++;
        setDelayTimeMillis(RETRY_DELAY_MILLIS * mRetryCount);
        return true;
    }

    /**
     * Called once the pingback is sent or stored: the object is not used again.
     */
    public void recycle() {
        mParams.clear();
        mParameterAppender = null;
    }

    public boolean isPostMethod() {
        return mPostMethod;
    }

    public String getName() {
        return mName;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public long getCreateAt() {
        return mCreateAt;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getUuidValue() {
        return mUuid;
    }

    public long getId() {
        return mId;
    }

    public int getState() {
        return mState;
    }

    public int getTimingPolicy() {
        return mTimingPolicy;
    }

    public long getSendTargetTimeMillis() {
        return mSendTargetTimeMillis;
    }

    public long getDelayTimeMillis() {
        return mDelayTimeMillis;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getOriginPath() {
        return mUrl == null ? null : Uri.parse(mUrl).getPath();
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public boolean isHighPriority() {
        return mHighPriority;
    }

    public boolean isGuarantee() {
        return mGuaranteed;
    }

    public boolean isRetryPingback() {
        return mRetry;
    }

    /**
     * True once the pingback has a row in the store.
     */
    public boolean isFromDb() {
        return mId > 0;
    }

    public boolean isDelay() {
        return mTimingPolicy == 0;
    }

    public boolean isPrefStorageThenSend() {
        return mPrefStorageThenSend;
    }

    @Override
    public String toString() {
        return "Pingback{" + mUuid + ", " + mName + ", " + mUrl + ", " + mParams + ", policy=" + mTimingPolicy
                + ", state=" + mState + ", id=" + mId + ", retry=" + mRetryCount + "}";
    }
}

/*
 * Fetches the device's iqid from a remote service and downloads the OAID certificate, through one
 * shared instance. fetchIqid moves the work off the main thread, and fetchIqidSync then decides
 * from saved preferences whether a request is due. requestInternal posts common URL parameters and
 * an AES-encrypted DeviceInfoCollector body through the replaceable NetworkFetcher, then stores
 * the result in onSuccess or reports it in onError. If the body went out without an OAID, a
 * one-shot RetryCallback is kept for retryIfNeed. fetchOaidCert limits certificate downloads to
 * once per day and once per process.
 */
package org.velreren.video.v2.net;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.video.DeviceId;
import org.velreren.video.security.AESUtil;
import org.velreren.video.security.MD5Util;
import org.velreren.video.util.ApkUtil;
import org.velreren.video.util.EncryptUtil;
import org.velreren.video.util.oaid.OaidCertManager;
import org.velreren.video.util.oaid.OaidUtil;
import org.velreren.video.util.reporter.DdErrorConstant;
import org.velreren.video.util.reporter.DdErrorReporter;
import org.velreren.video.v2.bean.IqidModel;
import org.velreren.video.v2.engine.DeviceInfoCollector;
import org.velreren.video.v2.net.impl.HttpUrlConnectionFetcher;
import org.velreren.video.v2.util.ParamUtil;
import org.velreren.video.v2.util.PrefUtil;

/**
 * 网络逻辑处理
 */
public class NetworkProcessor {
    private static final String TAG = "QyContext_IQID";
    private static final String BASE_URL = "https://id-service.example/iqid_service/fetchIqid?";
    /**
     * The flag is static, so the once-per-process limit holds for the whole process. It is set
     * before the download starts and never reset.
     */
    private static volatile boolean fetchOaidCertDone;

    /**
     * getBody writes this flag on each request. fetchIqidSync and the retry callback read it to
     * tell whether the last body lacked an OAID.
     */
    private volatile boolean mIsOAIDEmpty = false;
    private volatile RetryCallback mRetryCallback;

    private NetworkFetcher mFetcher;
    private Executor mExecutor;

    private NetworkProcessor() {
        mFetcher = new HttpUrlConnectionFetcher();
        mExecutor = BaseLineIQExecutor.getExecutor() != null ? BaseLineIQExecutor.getExecutor() : Executors.newFixedThreadPool(1);
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * exactly once, guarded by JVM class initialization.
     */
    public static NetworkProcessor getInstance() {
        return InnerHolder.sInstance;
    }

    public void setNetworkFetcher(NetworkFetcher fetcher) {
        mFetcher = fetcher;
    }

    private static class InnerHolder {
        private static NetworkProcessor sInstance = new NetworkProcessor();
    }

    private void setRetryCallback(RetryCallback retryCallback) {
        if (DebugLog.isDebug()) {
            DebugLog.i(TAG, "setRetryCallback:", retryCallback);
        }

        mRetryCallback = retryCallback;
    }

    public synchronized void retryIfNeed() {
        if (DebugLog.isDebug()) {
            DebugLog.i(TAG, "OaidCallback, retryIfNeed:", (mRetryCallback != null));
        }

        // The callback is cleared after it runs, so a stored retry fires at most once however
        // often this is called. It runs on the caller's thread while this object's lock is held.
        if (mRetryCallback != null) {
            mRetryCallback.onRetry();
            mRetryCallback = null;
        }
    }

    public void fetchIqid(final Context context, boolean isAllow) {
        if (!isAllow) {
            Log.e(TAG, "fetchIqid not allow");
            return;
        }
        // Network work must not run on the main looper, so calls from it go to the executor. Calls
        // from any other thread run synchronously in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    fetchIqidSync(context);
                }
            });
        } else {
            fetchIqidSync(context);
        }
    }

    private void fetchIqidSync(final Context context) {
        long lastFetchTime = PrefUtil.getLastFetchTime(context);
        final int secInterval = PrefUtil.getFetchTimeInterval(context);
        boolean isNeedRefreshQyid = PrefUtil.isNeedRefreshQyidFromCloud(context);
        // A request is due if nothing was fetched yet, the interval has passed, or the server
        // asked for a refresh. With secInterval 3600 and a fetch 30 minutes ago, 1,800,000 ms is
        // below 3,600,000 ms, so no request unless refresh is set. The long multiply avoids int
        // overflow.
        boolean isRequest = lastFetchTime <= 0 || Math.abs(System.currentTimeMillis() - lastFetchTime) >= secInterval * 1000L || isNeedRefreshQyid;
        if (DebugLog.isDebug()) {
            DebugLog.i(TAG, "fetchIqidSync#isNeedRefreshQyid:", isNeedRefreshQyid,
                    " isRequest:", isRequest, " secInterval:", secInterval);
        }
        if (isRequest) {
            requestInternal(context, secInterval);

            // When context was non-null, getBody has just set the flag for the body actually sent,
            // and a body carrying an OAID needs no retry.
            if (!mIsOAIDEmpty) {
                DebugLog.e(TAG, "fetchIqidSync, has get OAID");
                return;
            }

            setRetryCallback(new RetryCallback() {
                @Override
                public void onRetry() {
                    if (DebugLog.isDebug()) {
                        DebugLog.i(TAG, "fetchIqidSync#Retry, mIsOAIDEmpty:", mIsOAIDEmpty);
                    }

                    // The flag is checked again because a later request may already have sent an
                    // OAID. The retry registers no new callback, so each fetchIqidSync leads to at
                    // most one retry.
                    if (mIsOAIDEmpty) {
                        mIsOAIDEmpty = false;
                        setRetryCallback(null);
                        requestInternal(context, secInterval);
                        DdErrorReporter.reportError(new IOException(DdErrorConstant.BIZ_RETRY_IQID),
                                DdErrorConstant.BIZ_RETRY_IQID, null);
                    }
                }
            });
        }
    }

    private void requestInternal(Context context, int secInterval) {
        if (context == null) {
            DebugLog.e(TAG, "requestInternal#context null");
            return;
        }
        String url = buildUrl(context);
        String body = getBody(context);
        // The same map is reported before the request and, updated, after a successful one, so the
        // two reports can be compared.
        Map<String, String> extraMap = OaidUtil.buildExtraMap(context, "1");
        DdErrorReporter.reportError(new Exception(DdErrorConstant.BIZ_OAID_VALUE_BEFORE_QOS),
                DdErrorConstant.BIZ_OAID_VALUE_BEFORE_QOS, extraMap);

        Request request = new Request.Builder<>().url(url).method(Request.METHOD.POST)
                .body("application/json", "utf-8", body).build();
        Response response = mFetcher.performRequest(request, null);

        if (response.isSuccessful() && !TextUtils.isEmpty(response.body)) {
            try {
                JSONObject responseObject = new JSONObject(response.body);
                String code = responseObject.optString("code");
                JSONObject data = responseObject.optJSONObject("data");

                if (DebugLog.isDebug()) {
                    DebugLog.i(TAG, "response:", responseObject);
                }

                // Only code A00000 together with a data object counts as success. Any other code,
                // or missing data, goes to onError with the code in the message.
                if (!"A00000".equals(code) || data == null) {
                    onError(new IOException("illegal code from interface, code: " + code));
                } else {
                    // Missing fields fall back to an empty iqid, the current interval and refresh
                    // 0, and onSuccess decides which of them to store.
                    onSuccess(context, data.optString("iqid"),
                            data.optInt("secInterval", secInterval),
                            data.optInt("refresh", 0));
                    // Adds or overwrites diy_before_fetch with 2 on the map built before the
                    // request, tagging this report as the after-request value.
                    extraMap.put("diy_before_fetch", "2");
                    DdErrorReporter.reportError(new Exception(DdErrorConstant.BIZ_OAID_VALUE_AFTER_QOS),
                            DdErrorConstant.BIZ_OAID_VALUE_AFTER_QOS, extraMap);
                }
            } catch (JSONException e) {
                onError(e);
            }
        } else {
            onError(response.error);
        }
    }
    
    /**
     * An empty iqid keeps the stored iqid, and a non-positive interval keeps the stored interval.
     * The fetch time and refresh flag are always written, so the next fetchIqidSync waits a full
     * interval even after a partial answer.
     */
    private void onSuccess(Context context, String iqid, int secInterval, int refresh) {
        if (!TextUtils.isEmpty(iqid)) {
            PrefUtil.saveCloudIQID(context, iqid);
        }
        if (secInterval > 0) {
            PrefUtil.saveFetchTimeInterval(context, secInterval);
        }
        PrefUtil.saveLastFetchTime(context, System.currentTimeMillis());
        PrefUtil.saveNeedRefreshQyidFromCloud(context, refresh);
        // Only an empty iqid or a negative interval is reported as malformed. An interval of 0 is
        // neither saved nor reported.
        if (TextUtils.isEmpty(iqid) || secInterval < 0) {
            String message = "iqid-response:iqid=" + iqid + ";secInterval=" + secInterval;
            DdErrorReporter.reportError(new IOException(message),
                    DdErrorConstant.BIZ_FETCH_IQID2, null);
            Log.e(TAG, message);
        }

        // Every answer that reaches onSuccess clears the cached fake qyid, whether or not it
        // carried an iqid.
        DeviceId.deleteFakeQyid(context);
    }

    private void onError(Throwable t) {
        Log.e(TAG, t.getMessage(), t);
        DdErrorReporter.reportError(t, DdErrorConstant.BIZ_FETCH_IQID1, null);
    }

    /**
     * Produces BASE_URL followed by key=value pairs joined with &. For example, params {a=1, b=2}
     * give "...fetchIqid?a=1&b=2", with pairs appended as they are, in the map's iteration order,
     * and gps left out.
     */
    private String buildUrl(Context context) {
        StringBuilder sb = new StringBuilder(BASE_URL);
        Map<String, String> extra = ParamUtil.getCommonParams(context);
        if (extra.containsKey("gps")) {
            extra.remove("gps");
        }
        boolean hasAppendP = false;
        Set<Map.Entry<String, String>> entries = extra.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            // The first pair follows the ? in BASE_URL directly, and every later pair is preceded
            // by &.
            if (hasAppendP) {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            hasAppendP = true;
        }
        return sb.toString();
    }

    private String getBody(Context context) {
        IqidModel model = DeviceInfoCollector.gatherModel(context);
        mIsOAIDEmpty = TextUtils.isEmpty(model.oaid);

        if (DebugLog.isDebug()) {
            DebugLog.i(TAG, "getBody#mIsOAIDEmpty:", mIsOAIDEmpty);
        }

        // The whole model is sent in its toString form, AES-encrypted, as the request body.
        return AESUtil.encryptData(model.toString());
    }

    /**
     * The checks run in this order: fetched today, no URL or context, host app already holding the
     * same cert, fetched in this process.
     */
    public void fetchOaidCert(final Context context) {
        //check config fetch time
        long lastFetchOaidCertTime = PrefUtil.getLastFetchOaidCertTime(context);
        if (DebugLog.isDebug()) {
            DebugLog.i(TAG, "fetchOaidCert:", lastFetchOaidCertTime,
                            " isToday:", DateUtils.isToday(lastFetchOaidCertTime));
        }
        // The timestamp is saved before the download, so a failed download is not tried again
        // until the next calendar day.
        if (lastFetchOaidCertTime > 0 && DateUtils.isToday(lastFetchOaidCertTime)) {
            return;
        }

        //build url
        final String url = OaidCertManager.buildUrl(context);
        if (DebugLog.isDebug()) {
            DebugLog.i(TAG, "fetchOaidCert, url:", url);
        }
        if (context == null || TextUtils.isEmpty(url)) {
            DebugLog.e(TAG, "fetchOaidCert return1");
            return;
        }

        //skip when the host app already holds the same cert
        if (ApkUtil.isQiyiApp(context)) {
            // Inside the host app, the cert MD5 saved as the host's current cert is compared
            // case-insensitively with the local cert MD5. A match skips the download.
            String currentOaidCertFromHost = PrefUtil.getCurrentOaidCertFromHost(context);
            if (!TextUtils.isEmpty(currentOaidCertFromHost)
                    && currentOaidCertFromHost.equalsIgnoreCase(OaidCertManager.getCertMd5(context))) {
                DebugLog.w(TAG, "fetchOaidCert, host same");
                return;
            }
        }

        //only fetch once per process
        if (fetchOaidCertDone) {
            DebugLog.e(TAG, "fetchOaidCert return2");
            return;
        }
        // The flag is set before the request, so later calls in this process return early even if
        // the download fails.
        fetchOaidCertDone = true;

        PrefUtil.saveLastFetchOaidCertTime(context, System.currentTimeMillis());

        if (Looper.myLooper() == Looper.getMainLooper()) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    fetchOaidCertSync(context, url);
                }
            });
        } else {
            fetchOaidCertSync(context, url);
        }
    }

    private void fetchOaidCertSync(Context context, String url) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Request request = new Request.Builder<>()
                    .url(url)
                    .method(Request.METHOD.GET)
                    .build();
            Response response = mFetcher.performRequest(request, null);
            // Each of these ends the attempt silently with no report: a failed status, an empty
            // body, a nonzero code, missing data, or an empty crc or content.
            if (!response.isSuccessful() || TextUtils.isEmpty(response.body)) {
                DebugLog.e(TAG, "fetchOaidCertSync fail!");
                return;
            }
            JSONObject result = new JSONObject(response.body);
            if (DebugLog.isDebug()) {
                DebugLog.i(TAG, "fetchOaidCertSync#result:", result);
            }

            int code = result.optInt("code");
            JSONObject data = result.optJSONObject("data");
            if (code != 0 || data == null) {
                return;
            }

            String crc = data.optString("crc");
            String content = data.optString("content");
            if (TextUtils.isEmpty(crc) || TextUtils.isEmpty(content)) {
                return;
            }

            // The crc must equal the MD5 of the Base64-decoded content, otherwise the payload is
            // dropped.
            String decodeBase64Content = EncryptUtil.decodeBase64(content);
            String decodeCrc = MD5Util.toMd5(decodeBase64Content);
            if (DebugLog.isDebug()) {
                DebugLog.i(TAG, "fetchOaidCertSync, decodedCrc:", decodeCrc, " decodeBase64Content:", decodeBase64Content);
            }
            // Only a cert that passes the MD5 check and differs from the current one is saved in
            // its Base64 form and loaded, so an unchanged cert is not reloaded.
            if (crc.equalsIgnoreCase(decodeCrc)
                    && !crc.equalsIgnoreCase(OaidCertManager.getCertMd5(context))) {
                PrefUtil.saveCertContent(context, content);
                OaidCertManager.loadCertContent(context);
                if (DebugLog.isDebug()) {
                    DebugLog.i(TAG, "fetchOaidCertSync#saveCertContent");
                }
            }
        } catch (Throwable e) {
            ExceptionUtils.printStackTrace(e);
        }
    }

    public interface RetryCallback {
        void onRetry();
    }
}

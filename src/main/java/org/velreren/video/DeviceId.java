package org.velreren.video;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velreren.baselib.privacy.PrivacyApi;

import java.util.UUID;

import org.velreren.video.security.MD5Util;
import org.velreren.video.util.DeviceUtil;
import org.velreren.video.util.HardwareUtil;
import org.velreren.video.util.oaid.OaidCertManager;
import org.velreren.video.util.oaid.OaidUtil;
import org.velreren.video.v2.net.NetworkProcessor;
import org.velreren.video.v2.util.ParamUtil;
import org.velreren.video.v2.util.PrefUtil;

/**
 * The device ids of the iQID SDK. The IQID is the one the id service issued for this device
 * (fetched by init, kept by PrefUtil in both stores); until there is one it is the base IQID,
 * which the device works out from its own fixed facts.
 */
public class DeviceId {
    private static final String SP_NAME = "iqid_v2";
    private static final String KEY_RID = "rid";

    private static volatile boolean sAllowFetchIqid = true;
    private static volatile SecIQ.IEvtListener sEvtListener;

    /**
     * Takes the host's params and fetcher, makes the saved OAID certificate current, starts over
     * when the saved data belongs to another device id (AID), then fetches the IQID and the OAID
     * certificate (off the main thread when called on it).
     */
    public static void init(Config config) {
        Context context = config.context;
        ParamUtil.setParamProvider(config.paramProvider);
        if (config.networkFetcher != null) {
            NetworkProcessor.getInstance().setNetworkFetcher(config.networkFetcher);
        }
        OaidCertManager.loadCertContent(context);
        if (PrefUtil.isFetchAidChange(context)) {
            PrefUtil.clearAllCache(context);
            SecIQ.IEvtListener listener = sEvtListener;
            if (listener != null) {
                listener.clearCache(context);
            }
        }
        PrefUtil.saveFetchAid(context, PrivacyApi.getPhAndId(context));
        fetchIqid(context);
        NetworkProcessor.getInstance().fetchOaidCert(context);
    }

    public static String getIQID(Context context) {
        String iqid = PrefUtil.getCloudIQID(context);
        return TextUtils.isEmpty(iqid) ? getBaseIQID(context) : iqid;
    }

    public static String getBaseIQID(Context context) {
        return getLocalIQID(context);
    }

    /** MD5 of the Android id and the fixed build facts: the same on every call on one device. */
    public static String getLocalIQID(Context context) {
        return MD5Util.toMd5(DeviceUtil.getAndroidId(context) + Build.BRAND + Build.MODEL + Build.BOARD
                + Build.HARDWARE + HardwareUtil.getCpuAbi());
    }

    public static String getOAID(Context context) {
        return OaidUtil.getOaid(context);
    }

    /** A random id of this install, made on the first call and kept in both stores. */
    public static String getRID(Context context) {
        String rid = PrefUtil.getV1SpValue(context, SP_NAME, KEY_RID);
        if (TextUtils.isEmpty(rid)) {
            rid = UUID.randomUUID().toString().replace("-", "");
            PrefUtil.putV1SpValue(context, SP_NAME, KEY_RID, rid);
        }
        return rid;
    }

    /**
     * The host's qyid; without one a fake qyid, made once (again when the listener asks for a
     * reset) and kept until the id service knows the device, then kept on as the persistent copy.
     */
    public static String getQiyiId(Context context) {
        String qyid = ParamUtil.getQiyiId(context);
        if (!TextUtils.isEmpty(qyid)) {
            return qyid;
        }
        qyid = PrefUtil.getFakeQyid(context);
        if (TextUtils.isEmpty(qyid)) {
            qyid = PrefUtil.getPersisFakeQyid(context);
        }
        SecIQ.IEvtListener listener = sEvtListener;
        if (TextUtils.isEmpty(qyid) || (listener != null && listener.isResetQyid(context))) {
            qyid = MD5Util.toMd5(UUID.randomUUID().toString());
            PrefUtil.saveFakeQyid(context, qyid);
            if (listener != null) {
                listener.notifyGenerateQyid();
            }
        }
        return qyid;
    }

    /** The fake qyid that the id service has not yet seen; "" when there is none. */
    public static String getFakeQyidParamFromCache(Context context) {
        return PrefUtil.getFakeQyid(context);
    }

    public static void deleteFakeQyid(Context context) {
        PrefUtil.saveFakeQyid(context, "");
    }

    public static void setAllowFetchIqid(Context context, boolean allow) {
        sAllowFetchIqid = allow;
    }

    public static void fetchIqid(Context context) {
        NetworkProcessor.getInstance().fetchIqid(context, sAllowFetchIqid);
    }

    public static void registerEvt(SecIQ.IEvtListener listener) {
        sEvtListener = listener;
    }
}

/*
 * Keeps one EpisodeAdContainer per episode in a static concurrent map and routes ad, view and
 * server calls to it. initEpisode must run before other calls for that episode, and
 * shutDownEpisode destroys and drops it. Until then, calls for an unknown id do nothing, or return
 * -1. Ad-level calls find the episode key by clearing the low 16 bits of the ad id, while view and
 * server calls take the key directly. The two getToken overloads build ad-network tokens from JSON
 * configuration; the list form groups them per slot into one JSON string.
 */
package com.norvabex.cupid.union;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norvabex.cupid.AdSlotBean;
import com.norvabex.cupid.Cupid;
import com.norvabex.cupid.CupidJni;
import com.norvabex.unionsdk.QiClientFactory;
import com.norvabex.unionsdk.QiNativeAd;
import com.norvabex.unionsdk.QiSlot;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnionRollHandler {
    /**
     * Shared across threads and keyed by the episode id widened to long; the initial capacity of 0
     * only makes the map grow on demand.
     */
    private static final Map<Long, EpisodeAdContainer> mEpisodeAdContainerMap = new ConcurrentHashMap<>(0);

    /**
     * Replaces any earlier entry under the same id. Calls that start from an ad id reach this
     * container only when controlId has its low 16 bits clear, since getCtrlIdByAdId always yields
     * such keys.
     */
    public static void initEpisode(int controlId, Context context) {
        mEpisodeAdContainerMap.put((long) controlId, new EpisodeAdContainer(context));
    }

    public static void shutDownEpisode(long controlId) {
        try {
            // The entry is removed only after destroy returns, so if destroy throws, the container
            // stays in the map and the error is only logged.
            EpisodeAdContainer container = mEpisodeAdContainerMap.get(controlId);
            if (container != null) {
                container.destroy();
                mEpisodeAdContainerMap.remove(controlId);
            }
        } catch (Throwable throwable) {
            Log.e("[CUPID]", "shutDownEpisode:()", throwable);
        }
    }

    public static void destroyAd(int adId) {

        long controlId = getCtrlIdByAdId(adId);
        try {
            EpisodeAdContainer container = mEpisodeAdContainerMap.get(controlId);
            if (container != null) {
                container.destroyAd(adId);
            }
        } catch (Throwable throwable) {
            Log.e("[CUPID]", "destroyAd:()", throwable);
        }
    }

    public static int noticeAdnServerAdm(long roundId, String jsonData) {
        try {
            EpisodeAdContainer container = mEpisodeAdContainerMap.get(roundId);
            // A missing round makes requireNonNull throw, and the catch turns that into -1, the
            // same value returned for any failure inside the container.
            return Objects.requireNonNull(container).noticeAdnServerAdm(jsonData);
        } catch (Throwable throwable) {
            Log.e("[CUPID]", "noticeAdnServerAdm:()", throwable);
            return -1;
        }
    }

    /**
     * A null or empty config yields "" rather than "[]"; otherwise the result is the array from
     * token, which is "[]" when no network returned a token.
     */
    public static String getToken(String adnConfig) {
        if (TextUtils.isEmpty(adnConfig)) {
            return "";
        }

        return token(adnConfig).toString();
    }

    /**
     * For each config entry, asks QiClientFactory for a token for a one-ad slot and stores it on
     * that same entry under "token". Entries with an empty token are logged and left out. Any
     * exception, such as malformed JSON or a non-object element, ends the loop, and the entries
     * gathered so far are returned.
     */
    private static JSONArray token(String adnConfig) {
        JSONArray tokens = new JSONArray();
        try {
            JSONArray adnArray = new JSONArray(adnConfig);
            for (int i = 0; i < adnArray.length(); i++) {
                JSONObject adn = adnArray.optJSONObject(i);
                int adnType = adn.optInt("adnType");
                int adType = adn.optInt("adnAdType");
                String codeId = adn.optString("codeId");
                QiSlot qiSlot = new QiSlot.Builder().adType(adType)
                        .codeId(codeId).count(1).build();
                String adnToken = QiClientFactory.getToken(adnType, qiSlot);
                if (!TextUtils.isEmpty(adnToken)) {
                    // put returns the changed entry, so each output element keeps every input
                    // field plus "token".
                    tokens.put(adn.put("token", adnToken));
                } else {
                    Log.e("[CUPID]", "getToken:() codeId: " + codeId + " is null");
                }
            }
        } catch (Throwable throwable) {
            Log.e("[CUPID]", "getToken:()", throwable);
        }
        return tokens;
    }

    /**
     * Status 1 reports auto-start, 2 finish, 3 a break at value, and 4 an error with value as its
     * first code; other statuses and unknown ads are ignored.
     */
    public static void reportAdVideoStatus(int adId, int status, int value) {

        long controlId = getCtrlIdByAdId(adId);
        try {
            EpisodeAdContainer container = mEpisodeAdContainerMap.get(controlId);
            if (container != null) {
                QiNativeAd qiNativeAd = container.getQiNativeAd(adId);
                if (qiNativeAd != null) {
                    QiNativeAd.CustomizeVideo customizeVideo = qiNativeAd.getCustomizeVideo();
                    switch (status) {
                        case 1:
                            customizeVideo.reportVideoAutoStart();
                            break;
                        case 2:
                            customizeVideo.reportVideoFinish();
                            break;
                        case 3:
                            customizeVideo.reportVideoBreak(value);
                            break;
                        case 4:
                            customizeVideo.reportVideoError(value, 0, 0);
                            break;
                    }
                }
            }
        } catch (Throwable throwable) {
            Log.e("[CUPID]", "reportAdVideoStatus:()", throwable);
        }
    }

    /**
     * Looks up the episode derived from adId; with no container, nothing is registered and
     * listener is not passed on.
     */
    public static void registerViewForInteraction(int adId, ViewGroup container, List<View> buttonViews,
                                                  List<View> clickViews, View dislikeView, final Cupid.CupidAdEventListener listener) {
        long controlId = getCtrlIdByAdId(adId);
        try {
            Log.d("[CUPID]", "registerViewForInteraction(): " + adId);
            EpisodeAdContainer adContainers = mEpisodeAdContainerMap.get(controlId);
            if (adContainers != null) {
                adContainers.registerViewForInteraction(adId, container, clickViews, buttonViews, dislikeView, listener);
            }
        } catch (Throwable throwable) {
            Log.e("[CUPID]", "registerViewForInteraction:()", throwable);
        }
    }

    /**
     * Unlike the ad-id methods, controlId is used directly as the map key.
     */
    public static void addViewForInteraction(int controlId, String channelId, String adSlotId,
                                             String aztBytes, ViewGroup container, List<View> downloadViews,
                                             List<View> clickViews) {
        try {
            Log.d("[CUPID]", "registerViewForInteraction(): " + controlId + " : "
                    + channelId + adSlotId + aztBytes);
            EpisodeAdContainer adContainers = mEpisodeAdContainerMap.get((long) controlId);
            if (adContainers != null) {
                adContainers.addViewForInteraction(channelId, adSlotId, aztBytes, container, clickViews, downloadViews);
            }
        } catch (Throwable throwable) {
            Log.e("[CUPID]", "registerViewForInteraction:()", throwable);
        }
    }

    /**
     * Uses the same key as addViewForInteraction and passes the same channel, slot and azt triple
     * to the container.
     */
    public static void clearViewForInteraction(int controlId, String channelId, String adSlotId, String aztBytes) {
        try {
            Log.d("[CUPID]", "registerViewForInteraction(): " + controlId + " : "
                    + channelId + adSlotId + aztBytes);
            EpisodeAdContainer adContainers = mEpisodeAdContainerMap.get((long) controlId);
            if (adContainers != null) {
                adContainers.clearViewForInteraction(channelId, adSlotId, aztBytes);
            }
        } catch (Throwable throwable) {
            Log.e("[CUPID]", "registerViewForInteraction:()", throwable);
        }
    }

    public static void setActivityForDownloadApp(int adId, Activity ac) {
        long controlId = getCtrlIdByAdId(adId);
        try {
            EpisodeAdContainer container = mEpisodeAdContainerMap.get(controlId);
            if (container != null) {
                QiNativeAd qiNativeAd = container.getQiNativeAd(adId);
                // An ad missing from an existing container makes requireNonNull throw, which is
                // only logged.
                Objects.requireNonNull(qiNativeAd).setActivityForDownloadApp(ac);
            }
        } catch (Throwable throwable) {
            Log.e("[CUPID]", "setActivityForDownloadApp:()", throwable);
        }
    }

    /**
     * Returns null for a null or empty list, when no bean yields a token, or on any exception.
     * Example: bean azt "a1" whose config gives adnType 3 tokens t1 for codeId c1 and t2 for c2
     * produces {"adnToken":{"a1":{"3":"c1:t1;c2:t2"}}}, each token URL-encoded as UTF-8.
     */
    public static String getToken(List<AdSlotBean> adSlotBeans) {
        if (adSlotBeans != null && adSlotBeans.size() > 0) {
            try {
                JSONObject json = new JSONObject();
                JSONObject adnTokenJson = new JSONObject();
                boolean containAdnInfo = false;
                for (AdSlotBean bean : adSlotBeans) {
                    // Beans whose native lookup returns no config are skipped and get no key in
                    // the output.
                    String adnInfo = CupidJni.jniGetAdnInfoByAzt(bean.azt, bean.adpvid);
                    if (TextUtils.isEmpty(adnInfo)) {
                        continue;
                    }
                    JSONArray tokens = token(adnInfo);
                    JSONObject tokensByAdnJson = new JSONObject();
                    for (int i = 0; i < tokens.length(); i++) {
                        JSONObject adn = tokens.optJSONObject(i);
                        String adnType = adn.optString("adnType");
                        String codeId = adn.optString("codeId");
                        String adnToken = adn.optString("token");
                        if (!TextUtils.isEmpty(adnToken)) {
                            // Several code ids of one network type are joined into one string,
                            // separated by ";".
                            if (tokensByAdnJson.has(adnType)) {
                                tokensByAdnJson.put(adnType, tokensByAdnJson.optString(adnType)
                                        + ";" + codeId + ":" + URLEncoder.encode(adnToken, StandardCharsets.UTF_8.name()));
                            } else {
                                tokensByAdnJson.put(adnType,
                                        codeId + ":" + URLEncoder.encode(adnToken, StandardCharsets.UTF_8.name()));
                            }
                            containAdnInfo = true;
                        }
                    }
                    // A bean with config but no tokens still adds an empty object, and a repeated
                    // azt overwrites the earlier bean's entry.
                    adnTokenJson.put(bean.azt, tokensByAdnJson);
                }
                json.put("adnToken", adnTokenJson);
                if (containAdnInfo) {
                    return json.toString();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Clears the low 16 bits to get the episode key: ad id 0x00030005 gives 0x00030000. The int
     * argument is sign-extended to long, the same way as the cast in initEpisode.
     */
    private static long getCtrlIdByAdId(long adId) {
        return adId & 0xFFFFFFFFFFFF0000L;
    }
}

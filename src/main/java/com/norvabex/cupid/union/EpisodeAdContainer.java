/*
 * Loads ads through QiClient instances and links each loaded QiNativeAd to views supplied by the
 * app, reporting outcomes and view events back to cupid. noticeAdnServerAdm parses a JSON array of
 * requests, reuses or creates one QiClient per adnType and issues a load. A successful load stores
 * the ad under its adId and calls CupidJni.jniNoticeAdnServerCallback. Views arrive separately
 * through addViewForInteraction and are cached under a composed key. Registration runs only once
 * both the cached views and the key-to-adId mapping exist, so whichever arrives second triggers
 * it. The view cache is a plain HashMap whose writes all happen inside mCacheLock.
 */
package com.norvabex.cupid.union;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norvabex.cupid.Cupid;
import com.norvabex.cupid.CupidJni;
import com.norvabex.cupid.constant.AdEvent;
import com.norvabex.unionsdk.QiClient;
import com.norvabex.unionsdk.QiClientFactory;
import com.norvabex.unionsdk.QiNativeAd;
import com.norvabex.unionsdk.QiSlot;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * EpisodeAdContainer of cupid union API supporting {@link com.norvabex.cupid.Cupid}.
 */
class EpisodeAdContainer {
    private static final String TAG = "[CUPID]union";

    private final Context mContext;

    /**
     * Key: adId. Value: {@link QiNativeAd}.
     */
    private final Map<Integer, QiNativeAd> mQiNativeAdMap = new ConcurrentHashMap<>(0);

    /**
     * Key: adNType. Value: {@link QiClient}.
     */
    private final Map<Integer, QiClient> mQiClientMap = new ConcurrentHashMap<>(0);

    /** Cached {@link AdnRegisterInfo} by identifier, registered once the ad is loaded. */
    private final Map<String, AdnRegisterInfo> mAdnRegisterInfoCacheMap = new HashMap<>(0);

    /** Used for save the identifier to adId relationship. */
    private final Map<String, Integer> mIdentifierToId = new ConcurrentHashMap<>(0);

    /**
     * Zero-length array used only as a monitor for the view cache and the registration step.
     */
    private final byte[] mCacheLock = new byte[0];

    public EpisodeAdContainer(Context context) {
        mContext = context;
    }

    /**
     * Null when no ad is stored for this id, whether it is not loaded yet, failed, had an empty
     * creative string or was destroyed.
     */
    public QiNativeAd getQiNativeAd(int adId) {
        return mQiNativeAdMap.get(adId);
    }

    /**
     * Loads the given ads by union.
     *
     * @param jsonStr multi data json str.
     * @return loading process result.<br>
     * -1, exception occurred; <br>
     * 0, loading process perform successfully.
     */
    public int noticeAdnServerAdm(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            Log.d(TAG, "noticeAdnServerAdm: info is null");
            return -1;
        }
        try {
            // A parse error, or any exception inside the loop such as a non-object array entry,
            // reaches the outer catch and returns -1, while loads already issued for earlier
            // entries keep running.
            JSONArray adInfoArr = new JSONArray(jsonStr);
            if (jsonStr == null) {
                return -1;
            }
            for (int i = 0; i < adInfoArr.length(); i++) {
                JSONObject adInfo = adInfoArr.optJSONObject(i);
                // The opt getters do not throw for absent keys: a missing number becomes 0, a
                // missing string becomes empty, and an empty identifier skips all view linking for
                // that ad.
                final int adnType = adInfo.optInt("adnType");
                final int adId = adInfo.optInt("adId");
                final String codeId = adInfo.optString("codeId");
                int adnAdType = adInfo.optInt("adnAdType");
                final String adm = adInfo.optString("adm");
                final String identifier = adInfo.optString("identifier");
                // One client per adnType is kept and reused by later entries and calls until
                // destroy clears the map.
                QiClient qiClient = mQiClientMap.get(adnType);
                    if (qiClient == null) {
                        qiClient = QiClientFactory.getQiClient(adnType, mContext);
                        mQiClientMap.put(adnType, qiClient);
                    }
                    Log.d(TAG, "loadAd: adid: " + adId);
                    // count(1) asks for a single ad, and onNativeAdLoad only uses the first
                    // element of the list.
                    qiClient.loadAd(new QiSlot.Builder().adType(adnAdType).codeId(codeId).token(adm).count(1).build(),
                            new QiClient.NativeAdListener() {
                                @Override
                                public void onError(int code, String message) {
                                    try {
                                        // The ad for this identifier will not arrive, so its
                                        // cached views are dropped.
                                        if (!TextUtils.isEmpty(identifier)) {
                                            synchronized (mCacheLock) {
                                                mAdnRegisterInfoCacheMap.remove(identifier);
                                            }
                                        }
                                        Log.e(TAG, "onError(): ad id: " + adId + ", " + message);
                                        // The message is URL-encoded as UTF-8 so separators in it
                                        // stay apart from the errCode and errMsg layout; code 3
                                        // with message 'no fill; retry' sends
                                        // errCode:3;errMsg:no+fill%3B+retry.
                                        CupidJni.jniNoticeAdnServerCallback(adId, false, "errCode:" + code + ";errMsg:" +
                                                URLEncoder.encode(message, "UTF-8"));
                                    } catch (Throwable t) {
                                        Log.e(TAG, "onError(): ad id: " + adId, t);
                                    }
                                }

                                @Override
                                public void onNativeAdLoad(List<QiNativeAd> ads) {
                                    try {
                                        // A null or empty list, a null first element or, below, an
                                        // empty creative string is reported as a failure with code
                                        // -999, and nothing is stored.
                                        if (ads != null && ads.size() != 0 && ads.get(0) != null) {
                                            Log.e(TAG, "onNativeAdLoad(): ad id: " + adId);
                                            QiNativeAd ad = ads.get(0);
                                            String url = ad.getCreativeString();
                                            if (TextUtils.isEmpty(url)) {
                                                CupidJni.jniNoticeAdnServerCallback(adId, false, "errCode:-999;errMsg:load_creative_null.");
                                                Log.e(TAG, "onNativeAdLoad(): ad id: " + adId + "url is null.");
                                                return;
                                            }
                                            // The ad is stored and linked to its identifier before
                                            // the success callback, so both are in place once
                                            // cupid is notified.
                                            mQiNativeAdMap.put(adId, ad);
                                            if (!TextUtils.isEmpty(identifier)) {
                                                mIdentifierToId.put(identifier, adId);
                                                // If views were already cached for this identifier
                                                // they are registered now; otherwise
                                                // addViewForInteraction registers them when they
                                                // arrive.
                                                registerViewForInteraction(identifier);
                                            }
                                            CupidJni.jniNoticeAdnServerCallback(adId, true, url);
                                        } else {
                                            CupidJni.jniNoticeAdnServerCallback(adId, false, "errCode:-999;errMsg:load_null.");
                                        }
                                    } catch (Throwable t) {
                                        // Exceptions here are only logged, so if one is thrown
                                        // before a callback is sent, cupid gets no result for this
                                        // ad.
                                        Log.e(TAG, "onNativeAdLoad(): ad id: " + adId, t);
                                    }
                                }
                            });
            }
        } catch (Throwable t) {
            Log.e(TAG, "noticeAdnServerAdm: ", t);
            return -1;
        }
        // 0 means every entry's load was issued, not that any ad loaded; results arrive later
        // through the listener.
        return 0;
    }

    /**
     * Removes and destroys the ad.
     *
     * @param adId ad id.
     */
    public void destroyAd(int adId) {
        try {
            // The ad leaves the map before destroy runs, so later lookups for this id return null;
            // an unknown id does nothing.
            QiNativeAd qiNativeAd = mQiNativeAdMap.remove(adId);
            if (qiNativeAd != null) {
                qiNativeAd.destroy();
            }
        } catch (Throwable t) {
            Log.e(TAG, "destroyAd: ", t);
        }
    }

    /**
     * Destroys all ads and clears the clients.
     */
    public void destroy() {
        // Destroys each stored ad before the maps are cleared; the view cache is not touched here,
        // so cached views remain until clearViewForInteraction or a load error removes them.
        for (Integer adId : mQiNativeAdMap.keySet()) {
            QiNativeAd qiNativeAd = mQiNativeAdMap.get(adId);
            if (qiNativeAd != null) {
                qiNativeAd.destroy();
            }
        }
        mQiNativeAdMap.clear();
        mQiClientMap.clear();
        mIdentifierToId.clear();
    }

    /**
     * Registers the cached views once both the views and the ad are present.
     *
     * @param identifier identifier.
     */
    public void registerViewForInteraction(String identifier) {
        // Registers only when both the cached views and the adId for this identifier are present;
        // both entries are read again under the lock, and a missing one returns quietly.
        if (mAdnRegisterInfoCacheMap.containsKey(identifier) && mIdentifierToId.containsKey(identifier)) {
            synchronized (mCacheLock) {
                Integer id = mIdentifierToId.get(identifier);
                if (id == null) {
                    return;
                }
                AdnRegisterInfo adnRegisterInfo = mAdnRegisterInfoCacheMap.get(identifier);
                if (adnRegisterInfo == null) {
                    return;
                }
                try {
                    // This path passes no dislike view and no listener, so status changes of ads
                    // registered this way reach no listener; the cache entry is kept, so a second
                    // call registers the same views again.
                    registerViewForInteraction(id, adnRegisterInfo.container, adnRegisterInfo.clickViews, adnRegisterInfo.buttonView,
                            null, null);
                } catch (Throwable t) {
                    Log.e(TAG, "registerViewForInteraction(): ", t);
                }
            }
        }
    }

    /**
     * Registers the views of a loaded ad and reports its events to cupid.
     *
     * @param adId          adId.
     * @param container     ViewGroup.
     * @param clickViews    clickViews.
     * @param buttonViews   buttonViews.
     * @param dislikeView   dislikeView.
     * @param eventListener {@link Cupid.CupidAdEventListener} CUPID ad event listener.
     */
    public void registerViewForInteraction(final int adId, ViewGroup container, List<View> clickViews, List<View> buttonViews,
                                           View dislikeView, final Cupid.CupidAdEventListener eventListener) {
        // Does nothing when no ad is stored for adId, such as before its load succeeds or after
        // destroyAd.
        QiNativeAd qiNativeAd = mQiNativeAdMap.get(adId);
        if (qiNativeAd != null) {
            qiNativeAd.registerViewForInteraction(container, clickViews, buttonViews, dislikeView,
                    new QiNativeAd.AdEventListener() {
                        @Override
                        public void onAdShow(QiNativeAd ad) {
                            Log.e("[CUPID]", "Show(): " + adId);
                            // Impressions carry the properties appInstallStatus -1 and imFromAdn 1
                            // as JSON strings; the event is still sent if building them failed.
                            org.json.JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("appInstallStatus", "-1");
                                jsonObject.put("imFromAdn", "1");
                            } catch (Exception e) {
                                Log.e("[CUPID]", "show():", e);
                            }
                            Cupid.onAdEvent(adId, AdEvent.AD_EVENT_IMPRESSION.value(), jsonObject.toString());
                        }

                        @Override
                        public void onAdClicked(View view, QiNativeAd ad) {
                            Log.e("[CUPID]", "Clicked(): " + adId);
                            // Clicks on the click views and on the button views report the same
                            // click event, with empty properties.
                            Cupid.onAdEvent(adId, AdEvent.AD_EVENT_CLICK.value(), "");
                        }

                        @Override
                        public void onAdButtonClick(View view, QiNativeAd ad) {
                            Log.e("[CUPID]", "ButtonClick(): " + adId);
                            Cupid.onAdEvent(adId, AdEvent.AD_EVENT_CLICK.value(), "");
                        }

                        @Override
                        public void onAdStatusChanged(int i, QiNativeAd qiNativeAd) {
                            Log.e("[CUPID]", "StatusChanged(): " + adId + "; status: " + i);
                            if (eventListener != null) {
                                eventListener.onAdStatusChanged(adId, i, qiNativeAd);
                            }
                        }
                    });
        }
    }

    /**
     * Caches the views for the identifier and registers them if the ad is already loaded.
     *
     * @param episodeId       episodeId.
     * @param pageId          pageId.
     * @param identifier      identifier.
     * @param viewGroup       viewGroup to cache.
     * @param resultClickView result clickView.
     * @param buttonView      buttonView.
     */
    public void addViewForInteraction(String episodeId, String pageId, String identifier, ViewGroup viewGroup,
                                      List<View> resultClickView, List<View> buttonView) {
        // Keys join the four parts with no separator, so episodeId 3, pageId 7 and identifier
        // banner give 37bannerad; the identifier in noticeAdnServerAdm's JSON must equal this full
        // string for the views and the ad to meet.
        final String identifierAll = episodeId + pageId + identifier + "ad";
        AdnRegisterInfo adnRegisterInfo =
                new AdnRegisterInfo(viewGroup, resultClickView, buttonView);
        synchronized (mCacheLock) {
            mAdnRegisterInfoCacheMap.put(identifierAll, adnRegisterInfo);
        }
        // Registers at once if the ad for this key has already loaded; a later call with the same
        // key replaces the cached views.
        registerViewForInteraction(identifierAll);
    }

    public void clearViewForInteraction(String episodeId, String pageId, String identifier) {
        // Builds the same key as addViewForInteraction; removal only stops a future registration
        // and leaves views already registered with an ad in place.
        final String identifierAll = episodeId + pageId + identifier + "ad";
        synchronized (mCacheLock) {
            mAdnRegisterInfoCacheMap.remove(identifierAll);
        }
    }
}

// Stand-in for the ad-network union SDK (com.norvabex.unionsdk): a loaded native ad. Its creative
// is the slot's data as JSON; it keeps the views it is bound to, reports its show when bound, a
// click on a click view, and a click on a button view, which starts the app's download (a status
// change); it keeps the video reports it is sent.
package com.norvabex.unionsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class QiNativeAd {
    public static final int STATUS_DOWNLOAD_STARTED = 1;

    public interface AdEventListener {
        void onAdShow(QiNativeAd ad);

        void onAdClicked(View view, QiNativeAd ad);

        void onAdButtonClick(View view, QiNativeAd ad);

        void onAdStatusChanged(int status, QiNativeAd ad);
    }

    public static class CustomizeVideo {
        public final List<String> reports = new ArrayList<>();

        public void reportVideoAutoStart() {
            reports.add("start");
        }

        public void reportVideoFinish() {
            reports.add("finish");
        }

        public void reportVideoBreak(long position) {
            reports.add("break " + position);
        }

        public void reportVideoError(long position, int what, int extra) {
            reports.add("error " + position + " " + what + " " + extra);
        }
    }

    private final String creative;
    private final CustomizeVideo customizeVideo = new CustomizeVideo();
    public List<View> clickViews;
    public List<View> buttonViews;
    public Activity downloadActivity;
    public boolean destroyed;

    QiNativeAd(int adnType, QiSlot slot) {
        try {
            creative = new JSONObject().put("adnType", adnType).put("codeId", slot.codeId)
                    .put("adType", slot.adType).put("adm", slot.token).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getCreativeString() {
        return creative;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> buttonViews,
                                           View dislikeView, final AdEventListener listener) {
        this.clickViews = clickViews;
        this.buttonViews = buttonViews;
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> listener.onAdClicked(v, this));
            }
        }
        if (buttonViews != null) {
            for (View view : buttonViews) {
                view.setOnClickListener(v -> {
                    listener.onAdButtonClick(v, this);
                    listener.onAdStatusChanged(STATUS_DOWNLOAD_STARTED, this);
                });
            }
        }
        listener.onAdShow(this);
    }

    public CustomizeVideo getCustomizeVideo() {
        return customizeVideo;
    }

    public void setActivityForDownloadApp(Activity activity) {
        downloadActivity = activity;
    }

    /** Unbinds the views: later clicks report nothing. */
    public void destroy() {
        destroyed = true;
        for (List<View> views : new List[]{clickViews, buttonViews}) {
            if (views != null) {
                for (View view : views) {
                    view.setOnClickListener(null);
                }
            }
        }
    }
}

// Stand-in for the ad-network union SDK (com.norvabex.unionsdk): an ad network's client. It loads
// the ads a slot asks for, each made from the slot's own data (no network is reached), and answers
// a slot without ad markup with an error.
package com.norvabex.unionsdk;

import java.util.ArrayList;
import java.util.List;

public class QiClient {
    public static final int ERROR_NO_AD = 20001;

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<QiNativeAd> ads);
    }

    private final int adnType;

    QiClient(int adnType) {
        this.adnType = adnType;
    }

    public void loadAd(QiSlot slot, NativeAdListener listener) {
        if (slot.token == null || slot.token.isEmpty()) {
            listener.onError(ERROR_NO_AD, "no ad markup for code id " + slot.codeId);
            return;
        }
        List<QiNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.count; i++) {
            ads.add(new QiNativeAd(adnType, slot));
        }
        listener.onNativeAdLoad(ads);
    }
}

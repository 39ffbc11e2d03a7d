// Stand-in for the ad-network union SDK (com.norvabex.unionsdk): the entry that gives one client
// per ad network (adnType) and a network's bidding token for a slot. No network is reached.
package com.norvabex.unionsdk;

import android.content.Context;

public class QiClientFactory {

    public static QiClient getQiClient(int adnType, Context context) {
        return new QiClient(adnType);
    }

    /**
     * The token names the network and the slot it bids for: "adnType|codeId|adType"; null for a
     * slot without a code id, which no network serves.
     */
    public static String getToken(int adnType, QiSlot slot) {
        if (slot.codeId == null || slot.codeId.isEmpty()) {
            return null;
        }
        return adnType + "|" + slot.codeId + "|" + slot.adType;
    }
}

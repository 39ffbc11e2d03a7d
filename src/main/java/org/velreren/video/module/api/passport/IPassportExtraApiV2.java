package org.velreren.video.module.api.passport;

import android.content.Context;

import org.velreren.video.module.icommunication.Callback;

/**
 * The "passport_extra" module's API: third-party account data (WeChat, QQ) and binding.
 */
public interface IPassportExtraApiV2 {
    void getInfoFromWx(Callback<String> callback);

    void getInfoFromQQ(Callback<String> callback);

    void obtainWxAuthInfo(Callback<String> callback);

    void obtainQqAuthInfo(Callback<String> callback);

    void bindThirdPartyInfo(Context context, int loginType, Callback<String> callback);
}

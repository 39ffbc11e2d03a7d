/*
 * Declares the device-management requests as annotated methods. Each gives its address in @Url, a
 * method number in @Method and a name for each argument in @Param. Each returns an HttpRequest
 * typed by the model its answer is read into. Requests whose answer needs no model return the raw
 * JSONObject. Every request here carries the account's authcookie.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfoNew;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;

import org.json.JSONObject;

/**
 * Main-device, trusted-device and online-device requests.
 */
public interface IMdeviceApi {

    /**
     * The answer is typed as MdeviceInfo. The MdeviceInfoNew variant below adds whether the
     * account has a main device at all.
     */
    @Url("https://passport.example/apis/device/mdevice_info.action")
    @Method(1)
    HttpRequest<MdeviceInfo> getMdeviceInfo(@Param("authcookie") String authcookie);

    /**
     * Unlike setMdeviceNew, this takes a device id and envinfo instead of a phone number, and its
     * arguments must follow this exact order.
     */
    @Url("https://passport.example/apis/device/set_mdevice.action")
    @Method(1)
    HttpRequest<JSONObject> setMdevice(@Param("authcookie") String authcookie, @Param("requestType") int requestType, @Param("serviceId") int serviceId, @Param("device_info") String deviceInfo, @Param("authCode") String authCode, @Param("device_id") String deviceId, @Param("envinfo") String envinfo);

    @Url("https://passport.example/apis/device/protect_status.action")
    @Method(1)
    HttpRequest<JSONObject> getDeviceProtectStatus(@Param("authcookie") String authcookie);

    @Url("https://passport.example/apis/device/mdevice_info_new.action")
    @Method(1)
    HttpRequest<MdeviceInfoNew> getMdeviceInfoNew(@Param("authcookie") String authcookie);

    @Url("https://passport.example/apis/device/set_mdevice_new.action")
    @Method(1)
    HttpRequest<JSONObject> setMdeviceNew(@Param("authcookie") String authcookie, @Param("requestType") int requestType, @Param("serviceId") int serviceId, @Param("device_info") String deviceInfo, @Param("authCode") String authCode, @Param("cellphoneNumber") String phone);

    @Url("https://passport.example/apis/device/unbind_mdevice_new.action")
    @Method(1)
    HttpRequest<JSONObject> unbindMdeviceNew(@Param("authcookie") String authcookie, @Param("requestType") int requestType, @Param("serviceId") int serviceId, @Param("device_info") String deviceInfo, @Param("authCode") String authCode, @Param("cellphoneNumber") String phone);

    /** The devices the account is logged in on. */
    @Url("https://passport.example/apis/device/online_device.action")
    @Method(1)
    HttpRequest<OnlineDeviceInfoNew> getOnlineDevice(@Param("authcookie") String authcookie);

    /**
     * Has the same answer type as getOnlineDevice, and also sends a device id and a detail number.
     */
    @Url("https://passport.example/apis/device/online_detail.action")
    @Method(1)
    HttpRequest<OnlineDeviceInfoNew> getOnlineDetail(@Param("authcookie") String authcookie, @Param("device_id") String deviceId, @Param("detail") int detail);

    /** Logs the account out on that device. */
    @Url("https://passport.example/apis/device/kick_device.action")
    @Method(1)
    HttpRequest<JSONObject> kickDevice(@Param("serviceId") int serviceId, @Param("sms_type") int smsType, @Param("authcookie") String authcookie, @Param("login_time") String loginTime, @Param("requestType") int requestType, @Param("device_id") String deviceId, @Param("cellphoneNumber") String phone, @Param("device_info") String deviceInfo);

    /**
     * Trusted devices come back in the same OnlineDeviceInfoNew model as logged-in devices.
     */
    @Url("https://passport.example/apis/device/trust_device.action")
    @Method(1)
    HttpRequest<OnlineDeviceInfoNew> getTrustDeviceNew(@Param("authcookie") String authcookie);

    @Url("https://passport.example/apis/device/open_protect.action")
    @Method(1)
    HttpRequest<JSONObject> openDeviceProtect(@Param("authcookie") String authcookie);

    @Url("https://passport.example/apis/device/init_trust.action")
    @Method(1)
    HttpRequest<JSONObject> initTrustDevice(@Param("authcookie") String authcookie, @Param("device_id") String deviceId);

    @Url("https://passport.example/apis/device/close_protect.action")
    @Method(1)
    HttpRequest<JSONObject> closeDeviceProtectNew(@Param("authcookie") String authcookie);

    @Url("https://passport.example/apis/device/online_trust.action")
    @Method(1)
    HttpRequest<JSONObject> getOnlineTrust(@Param("authcookie") String authcookie);

    /**
     * Sends an authCode alongside the device id, unlike initTrustDevice, which sends only the
     * device id.
     */
    @Url("https://passport.example/apis/device/add_trust.action")
    @Method(1)
    HttpRequest<JSONObject> addTrustDevice(@Param("authcookie") String authcookie, @Param("device_id") String deviceId, @Param("authCode") String authCode);

    /**
     * Unlike most requests here, serviceId and sms_type come before authcookie. It takes the same
     * arguments as kickDevice except requestType.
     */
    @Url("https://passport.example/apis/device/delete_device.action")
    @Method(1)
    HttpRequest<JSONObject> deleteDeviceNew(@Param("serviceId") int serviceId, @Param("sms_type") int smsType, @Param("authcookie") String authcookie, @Param("login_time") String loginTime, @Param("device_id") String deviceId, @Param("cellphoneNumber") String phone, @Param("device_info") String deviceInfo);
}

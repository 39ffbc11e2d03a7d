/*
 * Builds the shared device, client and login-flow parameters that passport requests carry, in
 * three forms: a URL-encoded "key=value&..." string for GET URLs and form bodies, a map for POST
 * parameters, and a redirect URL for web pages. GET paths append the common string, then
 * app_version if it is absent, and run the HttpParamsEncrypt step last so it receives the finished
 * URL. POST paths fill the map with raw values and then replace each value with its encoded form
 * before the encrypt step. Holds no state: every call reads current values from PB, PBUtils,
 * PBLoginFlow and PBLoginMgr.
 */
package com.iqiyi.passportsdk.http;

import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.PBUtil;
import com.iqiyi.psdk.base.internal.HttpParamsEncrypt;
import com.iqiyi.psdk.base.login.PBLoginFlow;
import com.iqiyi.psdk.base.login.PBLoginMgr;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBModules;
import com.iqiyi.psdk.base.utils.PBUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CommonParams {
    public static final String TAG = "CommonParams-->";

    private static final String INIT_PASS_URL = "https://passport.example/apis/toggle/list/PassSDK";


    private static final String GET_TAUTHCOOKIE_URL = "https://passport.example/apis/reglogin/generate_tauthcookie.action";

    /**
     * Order matters: common params, then app_version, then the encrypt step, which must come last
     * so it sees every parameter already on the URL.
     */
    public static String appendParamsForGet(String url) {
        String commonparamStringForGet = getCommonParamStringForGet(url, true);
        url = PBUtils.appendUrlParam(url, commonparamStringForGet);


        url = appendAppVersionForGet(url);

        url = HttpParamsEncrypt.appendEncrypParamsForGet(url);
        PBLog.d(TAG, "appendParamsForGet: " + url);
        return url;

    }

    /**
     * Returns the parameters joined by '&' with no leading or trailing separator; every value is
     * encoded except ua. The url is only used to pick the ptid and the bluetooth flag, so an empty
     * url gets the default ptid and a device name with bluetooth.
     */
    private static String getCommonParamStringForGet(String url, boolean appendQC005) {

        String mPtid = PB.getter().getPtid();

        // The ptid is replaced only when the app is the main package, not in global mode, and the
        // url targets the profile info endpoint; Taiwan mode then picks the first fixed id, any
        // other mode the second.
        if (PBUtils.isIqiyiPackage(PB.app()) && !PB.client().isGlobalMode()) {
            if (!PBUtils.isEmpty(url)) {

                if (url.contains("passport.example/apis/profile/info.action")) {
                    if (PB.client().isTaiwanMode()) {
                        mPtid = "02022001010010000000";
                    } else {
                        mPtid = "02022001010000000000";
                    }
                }

            }
        }

        StringBuilder common = new StringBuilder();
        // the toggle list request sends the device name without bluetooth info
        boolean withBlueTooth = !CommonParams.noBlueTooth(url);
        // ua carries the same value as device_type but is appended without encoding.
        common.append("agenttype=").append(
                PBUtils.encoding(PB.getter().getAgentType())).append("&lang=")
                .append(PBUtils.encoding(PB.getter().getLang()))
                .append("&app_lm=")
                .append(PBUtils.encoding(PB.getter().getApp_lm()))
                .append("&qyid=").append(PBUtils.encoding(PBUtils.getQyId()))
                .append("&hfvc=").append(PBUtils.encoding("95"))
                .append("&device_name=")
                .append(PBUtils.encoding(PBUtils.getDeviceName(withBlueTooth)))
                .append("&device_type=").append(PBUtils.encoding(PBUtils.getDeviceType()))
                .append("&qyidv2=").append(PBUtils.encoding(PBUtils.getQyIdV2()))
                .append("&ptid=").append(PBUtils.encoding(mPtid))
                .append("&s2=").append(
                PBUtils.encoding(PBLoginFlow.get().getS2()))
                .append("&s3=").append(
                PBUtils.encoding(PBLoginFlow.get().getS3()))
                .append("&s4=").append(
                PBUtils.encoding(PBLoginFlow.get().getS4())).append("&dfp=")
                .append(PBUtils.encoding(PBModules.getDfp()))
                .append("&fromSDK=").append(PBUtils.encoding(PBUtils.getFromSDK()))
                .append("&ua=").append(PBUtils.getDeviceType())
                .append("&sdk_version=")
                .append(PBUtils.encoding("13.4.5"))
                .append("&biqid=")
                .append(PBUtils.encoding(PBUtils.getBiqid()))
                .append("&iqid=")
                .append(PBUtils.encoding(PBUtils.getIqid()))
                .append("&hui_version=")
                .append(PBUtils.encoding(PBUtils.getHuiVersion()));
        // ehp is sent only when non-empty, so the key is absent rather than blank otherwise.
        String ehp = PBUtils.getEHP();
        if (!PBUtils.isEmpty(ehp)) {
            common.append("&ehp=").append(PBUtils.encoding(ehp));
        }
        // H5 callers pass false and get no QC005.
        if (appendQC005) {
            common.append("&QC005=").append(PBUtils.encoding(PBLoginMgr.getInstance().getQC005()));
        }
        return common.toString();
    }

    /**
     * Mutates the caller's map in place, which must be non-null: putAll overwrites every key with
     * its encoded value, so values the caller put in are encoded too, not just the common ones.
     */
    public static void appendParamsForPost(Map<String, String> requestParams) {
        appendPostCommonParam(requestParams);
        Map<String, String> params = encodeAllPostParams(requestParams);
        requestParams.putAll(params);
        HttpParamsEncrypt.appendEncrypParamsForPost(requestParams);
    }

    /**
     * Unlike appendParamsForPost, values stay unencoded here; the sorted TreeMap goes straight to
     * the Qdsc encrypt step.
     */
    public static void appendParamsForQdscPost(TreeMap<String, String> requestParams) {
        appendPostCommonParam(requestParams);
        HttpParamsEncrypt.appendEncrypParamsForPostQdsc(requestParams);
    }

    /**
     * A null map yields a new empty map and an empty map is returned as is; otherwise a new
     * HashMap holds each value passed through PBUtils.encoding, keys unchanged.
     */
    private static Map<String, String> encodeAllPostParams(Map<String, String> requestParams) {
        if (requestParams == null) {
            return new HashMap<>();
        }
        if (requestParams.size() == 0) {
            return requestParams;
        }
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            String encodeValue = PBUtils.encoding(entry.getValue());
            result.put(entry.getKey(), encodeValue);
        }
        return result;
    }

    /**
     * Puts raw values and overwrites any caller value under the same key, except app_version: a
     * caller who preset app_version keeps it, while a preset ptid is replaced by PB's ptid.
     */
    private static void appendPostCommonParam(Map<String, String> requestParams) {
        requestParams.put("agenttype", PB.getter().getAgentType());
        requestParams.put("qyid", PBUtils.getQyId());
        requestParams.put("hfvc", "95");
        requestParams.put("device_name", PBUtils.getDeviceName(true));
        requestParams.put("device_type", PBUtils.getDeviceType());
        requestParams.put("lang", PB.getter().getLang());
        requestParams.put("app_lm", PB.getter().getApp_lm());
        requestParams.put("qyidv2", PBUtils.getQyIdV2());
        requestParams.put("ptid", PB.getter().getPtid());
        requestParams.put("s2", PBLoginFlow.get().getS2());
        requestParams.put("s3", PBLoginFlow.get().getS3());
        requestParams.put("s4", PBLoginFlow.get().getS4());
        requestParams.put("dfp", PBModules.getDfp());
        requestParams.put("ua", PBUtils.getDeviceType());
        requestParams.put("QC005", PBLoginMgr.getInstance().getQC005());
        if (!requestParams.containsKey("app_version")) {
            requestParams.put("app_version", PBUtils.getVersionName(PB.app()));
        }
        requestParams.put("sdk_version", "13.4.5");
        requestParams.put("fromSDK", PBUtils.getFromSDK());
        requestParams.put("biqid", PBUtils.getBiqid());
        requestParams.put("iqid", PBUtils.getIqid());
        requestParams.put("hui_version", PBUtils.getHuiVersion());
        String ehp = PBUtils.getEHP();
        if (!PBUtils.isEmpty(ehp)) {
            requestParams.put("ehp", ehp);
        }
    }

    /**
     * Same behaviour as appendParamsForPost; HttpRequestFactory routes BaseParam value 2 here.
     */
    public static void appendForMobilePost(Map<String, String> requestParams) {
        appendParamsForPost(requestParams);
    }

    /**
     * Returns the url unchanged when it is empty, has no host, its host lacks one of the three
     * listed suffixes, or there is no authcookie or dfp; otherwise returns a tauthcookie endpoint
     * URL whose cb_url is the encoded original.
     */
    public static String appendParamsForH5(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri u = Uri.parse(url);
        String host = u.getHost();
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        // Each suffix starts with a dot, so a host that is exactly the bare domain, with no
        // subdomain, does not match and the url comes back unchanged.
        if (!(host.endsWith(".iqiyi.com")
                || host.endsWith(".pps.tv")
                || host.endsWith(".ptqy.gitv.tv"))) {
            return url;
        }
        String authcookie = PBUtil.getAuthcookie();
        if (TextUtils.isEmpty(authcookie)) {
            return url;
        }
        String dfp = PBModules.getDfp();
        if (TextUtils.isEmpty(dfp)) {
            return url;
        }
        StringBuilder stringBuilder = new StringBuilder(GET_TAUTHCOOKIE_URL);
        // The values from authcookie through app_version are appended unencoded; only cb_url and
        // the parameters after it go through PBUtils.encoding.
        stringBuilder.append("?authcookie=").append(authcookie);
        stringBuilder.append("&agenttype=").append(PB.getter().getAgentType());
        stringBuilder.append("&qyid=").append(PBUtils.getQyId());
        stringBuilder.append("&hfvc=").append("95");
        stringBuilder.append("&ptid=").append(PB.getter().getPtid());
        stringBuilder.append("&dfp=").append(dfp);
        stringBuilder.append("&sdk_version=").append("13.4.5");
        stringBuilder.append("&app_version=").append(PBUtils.getVersionName(PB.app()));
        stringBuilder.append("&cb_url=").append(PBUtils.encoding(url));
        stringBuilder.append("&biqid=").append(PBUtils.encoding(PBUtils.getBiqid()));
        stringBuilder.append("&iqid=").append(PBUtils.encoding(PBUtils.getIqid()));
        stringBuilder.append("&hui_version=").append(PBUtils.encoding(PBUtils.getHuiVersion()));
        String ehp = PBUtils.getEHP();
        if (!PBUtils.isEmpty(ehp)) {
            stringBuilder.append("&ehp=").append(PBUtils.encoding(ehp));
        }
        return stringBuilder.toString();
    }

    /**
     * The check is a plain substring match anywhere in the url, so an existing app_version
     * parameter is never duplicated; an empty or null url is returned as is.
     */
    public static String appendAppVersionForGet(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("app_version=")) {
                return url;
            }
            String appVersion = "app_version=" + PBUtils.encoding(PBUtils.getVersionName(PB.app()));
            url = PBUtils.appendUrlParam(url, appVersion);
        }
        return url;
    }

    /**
     * Copies each entry of post whose key is non-null into total, replacing any existing value for
     * that key; a null post adds nothing.
     */
    public static void appendPostParams(Map<String, String> total, Map<String, String> post) {
        if (post == null) {
            return;
        }
        if (total == null) {
            total = new HashMap<>();
        }

        for (Map.Entry<String, String> entry : post.entrySet()) {
            String paramName = entry.getKey();
            if (paramName != null) {
                total.put(paramName, entry.getValue());
            }
        }
    }

    /**
     * True only when the url contains the toggle-list URL; null or empty gives false.
     */
    private static boolean noBlueTooth(String url) {
        if (!PBUtils.isEmpty(url)) {
            return url.contains(INIT_PASS_URL);
        }
        return false;

    }

    /**
     * The empty url means the default ptid and a device name with bluetooth, and false leaves out
     * QC005.
     */
    public static String appendForGetH5(String url) {
        String commonParamGet = getCommonParamStringForGet("", false);

        url = PBUtils.appendUrlParam(url, commonParamGet);
        url = appendAppVersionForGet(url);
        url = HttpParamsEncrypt.appendEncrypParamsForGet(url);
        return url;
    }

    /**
     * postData must be non-null; a '&' separator is added unless it already ends with one, so ""
     * becomes "&agenttype=..." and "a=1&" becomes "a=1&agenttype=...". The body string then goes
     * through the same GET encrypt step.
     */
    public static String appendForPostDataH5(String postData) {
        String commonParamGet = getCommonParamStringForGet("", false);
        if (!postData.endsWith("&")) {
            postData += "&" + commonParamGet;
        } else {
            postData += commonParamGet;
        }
        postData = HttpParamsEncrypt.appendEncrypParamsForGet(postData);
        return postData;
    }


}

/*
 * Resolves the platform values the client reports for the running package: pingback p1, platform
 * id, type and code, boss platform, agent type, app t, player id and channel key. Each public
 * getter first asks the registered PlatformInfoProvider and falls back to built-in values only
 * when it returns null or empty. Those built-in values are chosen through ApkInfoUtil package
 * checks and, for some getters, ModeContext.isTaiwanMode(). Providers registered through
 * setPlatformInfoProvider stack, so the latest one is asked first. The channel overloads send
 * whitelisted channels to a separate PadPlatformProvider. Static state also holds the third-party
 * partner type and codes, the client type and a cached HD-device flag.
 */
package org.velreren.context.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.baselib.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.ProtectWrapper;
import org.velreren.context.QyContext;
import org.velreren.context.error.ErrorHandler;
import org.velreren.context.mode.ModeContext;

public class PlatformUtil {

    public static final String ZH_PHONE_QIYI_MODE = "02022001010000000000";
    public static final String TW_PHONE_QIYI_MODE = "02022001010010000000";
    public static final String QIYI_CARTOON_MODE = "02023031010000000000";
    public static final String ZH_PHONE_PPS_MODE = "02022001020000000000";
    public static final String TW_PHONE_PPS_MODE = "02022001020010000000";
    public static final String ZH_PAD_QIYI_MODE = "03022001010000000000";
    public static final String TW_PAD_QIYI_MODE = "03022001010010000000";


    // 平台ID
    private static final String PLATFORM_ID_PHONE_QIYI = "2_22_222";
    private static final String PLATFORM_ID_PHONE_GPLAY = "2_22_334";
    private static final String PLATFORM_ID_PHONE_PPS = "202_22_222";
    private static final String PLATFORM_ID_PAD_QIYI = "2_21_212";

    // 第三方合作伙伴标识
    public static final String PARTNER_COMIC = "GPhone_comic";


    /**
     * Held in mClientType and changed only through setClientType; it drives the isXxxPlatform
     * checks and, through isGpadPlatform, the last fallback of getPlatFormType.
     */
    public enum CLIENT_TYPE {
        // 标准爱奇艺客户端
        GPHONE,
        // 爱奇艺pad版
        GPAD,
        // 爱奇艺for i18n客户端 GPlay
        GPLAY,
        // PPS爱奇艺版
        PPS,
        // 其它
        OTHER
    }

    public static final String PLAYER_ID_GPHONE = "qc_100001_100086";
    public static final String PLAYER_ID_PPS = "qc_105000_100299";
    public static final String PLAYER_ID_GPAD = "qc_100001_100149";

    public static final String ALIPAY_PLATFORM_CARTOON_VALUE = "bf5c05e718124b02";
    public static final String ALIPAY_PLATFORM_GHONE_VALUE = "bb136ff4276771f3";
    public static final String ALIPAY_PLATFORM_PAD_VALUE = "abaf99397476e27d";
    public static final String PPS_PLATFORM_GPHONE_VALUE = "8ba4236a8d9dfb4e";
    public static final String ALIPAY_PLATFORM_GHONE_VALUE_TW = "9079b6903e4172ae";
    public static final String ALIPAY_PLATFORM_PAD_VALUE_TW = "8a72258ea652d197";
    public static final String PPS_PLATFORM_GPHONE_VALUE_TW = "aa2ecd28912042ae";

    /**
     * Source of values that override the built-in defaults; any method may return null or empty to
     * let the next provider in the chain, or the default, apply.
     */
    public interface PlatformInfoProvider {
        String getPlatformCode(Context context);

        String getPlatformId(Context context);

        String getPlatformType(Context context);

        String getPingbackP1(Context context);

        String getPingbackPlatform(Context context);

        String getBossPlatform(Context context);

        String getAgentType(Context context);

        String getAppT(Context context);

        String getPlayerId(Context context);

        String getGoogleChannelKey(Context context);
    }

    /**
     * Chains two providers method by method: the primary's answer is kept unless TextUtils.isEmpty
     * treats it as empty, and only then is the fallback asked.
     */
    private static class PlatformProviderMerger implements PlatformInfoProvider {
        private final PlatformInfoProvider mPrimary;
        private final PlatformInfoProvider mFallback;

        PlatformProviderMerger(final PlatformInfoProvider primary, final PlatformInfoProvider fallback) {
            mPrimary = primary;
            mFallback = fallback;
        }

        @Override
        public String getPlatformCode(Context context) {
            String result = mPrimary.getPlatformCode(context);
            return TextUtils.isEmpty(result) ? mFallback.getPlatformCode(context) : result;
        }

        @Override
        public String getPlatformId(Context context) {
            String result = mPrimary.getPlatformId(context);
            return TextUtils.isEmpty(result) ? mFallback.getPlatformId(context) : result;
        }

        @Override
        public String getPlatformType(Context context) {
            String result = mPrimary.getPlatformType(context);
            return TextUtils.isEmpty(result) ? mFallback.getPlatformType(context) : result;
        }

        @Override
        public String getPingbackP1(Context context) {
            String result = mPrimary.getPingbackP1(context);
            return TextUtils.isEmpty(result) ? mFallback.getPingbackP1(context) : result;
        }

        @Override
        public String getPingbackPlatform(Context context) {
            String result = mPrimary.getPingbackPlatform(context);
            return TextUtils.isEmpty(result) ? mFallback.getPingbackPlatform(context) : result;
        }

        @Override
        public String getBossPlatform(Context context) {
            String result = mPrimary.getBossPlatform(context);
            return TextUtils.isEmpty(result) ? mFallback.getBossPlatform(context) : result;
        }

        @Override
        public String getAgentType(Context context) {
            String result = mPrimary.getAgentType(context);
            return TextUtils.isEmpty(result) ? mFallback.getAgentType(context) : result;
        }

        @Override
        public String getAppT(Context context) {
            String result = mPrimary.getAppT(context);
            return TextUtils.isEmpty(result) ? mFallback.getAppT(context) : result;
        }

        @Override
        public String getPlayerId(Context context) {
            String result = mPrimary.getPlayerId(context);
            return TextUtils.isEmpty(result) ? mFallback.getPlayerId(context) : result;
        }

        @Override
        public String getGoogleChannelKey(Context context) {
            String result = mPrimary.getGoogleChannelKey(context);
            return TextUtils.isEmpty(result) ? mFallback.getGoogleChannelKey(context) : result;
        }
    }

    private static PlatformInfoProvider sPlatformProvider;
    /**
     * A non-empty value turns on partner mode: getPlatFormType returns it ahead of any provider,
     * and getSecurityHeaderInfo signs with the two codes below instead of the package-based mode.
     */
    private static String sThirdPartnerPlatformType;
    private static String sThirdPartnerSecurityCodeOne;
    private static String sThirdPartnerSecurityCodeTwo;

    /**
     * The first call stores the provider as is; each later call wraps the new one around the
     * previous chain as its fallback. Example: registering A then B asks B first, then A;
     * registering C next asks C, then B, then A.
     */
    public static void setPlatformInfoProvider(PlatformInfoProvider provider) {
        if (null == sPlatformProvider) {
            sPlatformProvider = provider;
        } else {
            sPlatformProvider = new PlatformProviderMerger(provider, sPlatformProvider);
        }
    }

    /**
     * 设置第三方合作平台类型及安全校验码
     * @param type        平台类型
     * @param securityOne  安全校验码一
     * @param securityTwo  安全校验码二
     */
    public static void setThirdPartnerPlatformInfo(String type, String securityOne,
                                                   String securityTwo) {
        sThirdPartnerPlatformType = type;
        sThirdPartnerSecurityCodeOne = securityOne;
        sThirdPartnerSecurityCodeTwo = securityTwo;
    }

    public static boolean isThirdPartnerPlatform() {
        // An empty type counts as unset, the same as null.
        return !TextUtils.isEmpty(sThirdPartnerPlatformType);
    }

    public static String getPingbackP1(Context context) {
        if (null != sPlatformProvider) {
            String result = sPlatformProvider.getPingbackP1(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        // The HD check runs before the PPS and GPlay checks, so a package matching several of them
        // gets the pad id; with no match the phone id is returned.
        if (ApkInfoUtil.isQiyiHdPackage(context)) {
            return PLATFORM_ID_PAD_QIYI;
        } else if (ApkInfoUtil.isPpsPackage(context)) {
            return PLATFORM_ID_PHONE_PPS;
        } else if (ApkInfoUtil.isGlayPackage(context)) {
            return PLATFORM_ID_PHONE_GPLAY;
        }

        return PLATFORM_ID_PHONE_QIYI;
    }

    /**
     * Splits p1 on underscores. Any result with fewer than three parts, such as a provider value
     * "2_22", is replaced by the parts of the default phone id, so callers get at least three
     * elements.
     */
    public static String[] getPingbackP1s(Context context) {
        String p1 = getPingbackP1(context);
        String[] ret = p1.split("_");
        if (ret.length < 3) {
            ret = PLATFORM_ID_PHONE_QIYI.split("_");
        }
        return ret;
    }

    @Deprecated
    public static String getPingbackPlatform(Context context) {
        if (null != sPlatformProvider) {
            String result = sPlatformProvider.getPingbackPlatform(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        // Only the PPS package check decides here; every other package gets the same value.
        if (ApkInfoUtil.isPpsPackage(context)) {
            return "2033";// PPS
        } else {
            return "33";
        }
    }


    /**
     * Caches the built-in id after the first fallback lookup. The provider is still consulted on
     * every call before this cache is read.
     */
    private static String sPlatformId;
    public static String getPlatformId(Context context) {
        if (null != sPlatformProvider) {
            String result = sPlatformProvider.getPlatformId(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        if(!TextUtils.isEmpty(sPlatformId)) {
            return sPlatformId;
        } else {
            if (ApkInfoUtil.isQiyiHdPackage(context)) {
                sPlatformId = "11";
            } else if (ApkInfoUtil.isPpsPackage(context)) {
                sPlatformId = "5";
            } else if (ApkInfoUtil.isGlayPackage(context)) {
                sPlatformId = "1070";
            } else {
                sPlatformId = "10";
            }
        }

        return sPlatformId;
    }

    public static String getPlatFormType(Context context) {
        // A partner type set through setThirdPartnerPlatformInfo wins over the provider. The final
        // default depends on the client type from setClientType, not on the package.
        if (isThirdPartnerPlatform()) {
            return sThirdPartnerPlatformType;
        }
        if (null != sPlatformProvider) {
            String result = sPlatformProvider.getPlatformType(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        if (isGpadPlatform()) {
            return "GPad";
        } else {
            return "GPhone";
        }
    }

    public static String getLowerPlatformType(Context context) {
        // Lowercases with the default locale, e.g. "GPad" becomes "gpad".
        return getPlatFormType(context).toLowerCase();
    }

    public static String getPlatformCode(Context context) {
        if (null != sPlatformProvider) {
            String result = sPlatformProvider.getPlatformCode(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        // The comic check comes first and ignores the mode. Otherwise the mode picks the TW or ZH
        // codes; within each, PPS is tested before HD, and the phone code is the last choice.
        if (ApkInfoUtil.isComicPackage(context)) {
            return QIYI_CARTOON_MODE;
        } else if (ModeContext.isTaiwanMode()) {
            if (ApkInfoUtil.isPpsPackage(context)) {
                return TW_PHONE_PPS_MODE;
            } else if (ApkInfoUtil.isQiyiHdPackage(context)) {
                return TW_PAD_QIYI_MODE;
            }
            return TW_PHONE_QIYI_MODE;
        } else {
            if (ApkInfoUtil.isPpsPackage(context)) {
                return ZH_PHONE_PPS_MODE;
            } else if (ApkInfoUtil.isQiyiHdPackage(context)) {
                return ZH_PAD_QIYI_MODE;
            }
            return ZH_PHONE_QIYI_MODE;
        }
    }

    /**
     * Builds the "t" and "sign" headers from one signature string. Partner mode signs with the two
     * stored codes; otherwise the mode argument is 2 for the speaker package and 0 for all others.
     * Any Throwable from signing goes to ErrorHandler, and the map is returned empty.
     */
    public static Map<String, String> getSecurityHeaderInfo(Context context) {
        Map<String, String> headers = new HashMap<>(4);
        String sign = null;
        try {
            if (PlatformUtil.isThirdPartnerPlatform()) {
                sign = ProtectWrapper.getContent2(context, sThirdPartnerSecurityCodeOne, sThirdPartnerSecurityCodeTwo,
                        QyContext.getAppChannelKey(), QyContext.getClientVersion(context));
            } else {
                sign = ProtectWrapper.getContent(context, ApkInfoUtil.isSpeakerPackage(context) ? 2 : 0,
                        QyContext.getAppChannelKey(), QyContext.getClientVersion(context));
            }

        } catch (Throwable e) {
            ErrorHandler.handleError(e);
        }
        if (!StringUtils.isEmpty(sign)) {
            String[] rets = sign.split("&");
            if (DebugLog.isDebug()) {
                DebugLog.log("D", "rets:", Arrays.toString(rets));
            }
            // Only a signature with exactly two "&"-separated parts is used; each part has its
            // "t=" or "sign=" text removed and is lowercased. Example: "t=ABC&sign=DEF" yields
            // t=abc and sign=def. Any other shape, or a null or empty signature, returns an empty
            // map.
            if (rets.length == 2) {
                headers.put("t", rets[0] != null ? rets[0].replace("t=", "")
                        .toLowerCase() : "");
                headers.put("sign", rets[1] != null ?
                        rets[1].replace("sign=", "").toLowerCase() : "");
            }
        }
        return headers;
    }

    public static String getBossPlatform(Context context) {
        if (null != sPlatformProvider) {
            String result = sPlatformProvider.getBossPlatform(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        // HD is tested before comic and before the isQiyiPackage check, and a package matching
        // none of them gets the PPS values. In Taiwan mode the _TW variant is picked, except for
        // the cartoon value, which has only one form.
        if (ApkInfoUtil.isQiyiHdPackage(context)) {
            return ModeContext.isTaiwanMode() ? ALIPAY_PLATFORM_PAD_VALUE_TW : ALIPAY_PLATFORM_PAD_VALUE;
        } else if (ApkInfoUtil.isComicPackage(context)) {
            return ALIPAY_PLATFORM_CARTOON_VALUE;
        } else if (ApkInfoUtil.isQiyiPackage(context)) {
            return ModeContext.isTaiwanMode() ? ALIPAY_PLATFORM_GHONE_VALUE_TW : ALIPAY_PLATFORM_GHONE_VALUE;
        } else {
            return ModeContext.isTaiwanMode() ? PPS_PLATFORM_GPHONE_VALUE_TW : PPS_PLATFORM_GPHONE_VALUE;
        }
    }

    @Deprecated
    public static String getBossPlatformPhone(Context context) {
        // Ignores the provider and the mode, and tells apart only two cases.
        if (ApkInfoUtil.isQiyiPackage(context)) {
            return ALIPAY_PLATFORM_GHONE_VALUE;
        } else {
            return PPS_PLATFORM_GPHONE_VALUE;
        }
    }

    public static String getAgentType(Context context) {
        if (null != sPlatformProvider) {
            String result = sPlatformProvider.getAgentType(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        // HD is checked before PPS; every other package, GPlay included, gets "21".
        if (ApkInfoUtil.isQiyiHdPackage(context)) {
            return "24";
        } else if (ApkInfoUtil.isPpsPackage(context)) {
            return "35";
        } else {
            return "21";
        }
    }

    /**
     * Caches the built-in value after the first fallback lookup; the provider is still asked first
     * on every call.
     */
    private static String sAppT;
    public static String getAppT(Context context) {
        if (null != sPlatformProvider) {
            String result = sPlatformProvider.getAppT(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        if (!TextUtils.isEmpty(sAppT)) {
            return sAppT;
        }
        // PPS is tested before GPlay, so a package matching both gets "1".
        if (ApkInfoUtil.isPpsPackage(context)) {
            sAppT = "1";
        } else if (ApkInfoUtil.isGlayPackage(context)) {
            sAppT = "i18nvideo";
        } else {
            sAppT = "0";
        }

        return sAppT;
    }

    public static String getPlayerId(Context context) {
        if (null != sPlatformProvider) {
            String result = sPlatformProvider.getPlayerId(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        // PPS is tested before HD, so a package matching both gets the PPS player id.
        if (ApkInfoUtil.isPpsPackage(context)) {
            return PLAYER_ID_PPS;
        } else if (ApkInfoUtil.isQiyiHdPackage(context)) {
            return PLAYER_ID_GPAD;
        }
        return PLAYER_ID_GPHONE;
    }

    public static String getGoogleChannelKey(Context context) {
        if (null != sPlatformProvider) {
            String result = sPlatformProvider.getGoogleChannelKey(context);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        // Returns a fixed key for each package check, tried in order PPS, GPlay, then HD, with a
        // default key for all other packages.
        if(ApkInfoUtil.isPpsPackage(context)) {
            return "200852026c791ac910651df45b27da50";
        } else if (ApkInfoUtil.isGlayPackage(context)) {
            return "20004006dfed1f15372c19fac9cadce1";
        } else if (ApkInfoUtil.isQiyiHdPackage(context)) {
            return "20485102b09bfb5842bf370463bed900";
        } else {
            return "59e36a5e70e4c4efc6fcbc4db7ea59c1";
        }
    }

    // 客户端类型
    public static boolean isGphonePlatform() {
        return getClientType() == CLIENT_TYPE.GPHONE;
    }

    public static boolean isPpsPlatform() {
        return getClientType() == CLIENT_TYPE.PPS;
    }

    public static boolean isGpadPlatform() {
        return getClientType() == CLIENT_TYPE.GPAD;
    }

    public static boolean isGplayPlatform() {
        return getClientType() == CLIENT_TYPE.GPLAY;
    }


    /**
     * Defaults to GPHONE until setClientType is called, and is not derived from the package checks
     * used elsewhere in this class.
     */
    private static CLIENT_TYPE mClientType = CLIENT_TYPE.GPHONE;

    public static void setClientType(CLIENT_TYPE clientType) {
        mClientType = clientType;
    }

    public static CLIENT_TYPE getClientType() {
        return mClientType;
    }

    private static String KEY_ANDROID_HD_DEVICE = "ANDROID_HD_DEVICE";
    /**
     * -1 means the flag has not been read yet. After the first read it holds 0 or 1, and the
     * stored preference is not read again.
     */
    private static int sAndroidHDDevice = -1;

    public static boolean isHDDevice(Context context) {
        if (sAndroidHDDevice < 0) {
            // A missing preference reads as 0, so the device counts as non-HD until setHDDevice
            // stores 1.
            sAndroidHDDevice = SharedPreferencesFactory.get(context, KEY_ANDROID_HD_DEVICE, 0);
        }
        return sAndroidHDDevice == 1;
    }

    public static void setHDDevice(Context context, boolean isHD) {
        // Updates the in-memory value before writing the preference, so later calls in this
        // process see it without a lookup.
        sAndroidHDDevice = isHD ? 1 : 0;
        SharedPreferencesFactory.set(context, KEY_ANDROID_HD_DEVICE, isHD ? 1 : 0, true);
    }

    /**
     * Used only for channels in its whitelist; those calls skip sPlatformProvider and the built-in
     * defaults entirely.
     */
    private static PadPlatformProvider sPadPlatformProvider = new PadPlatformProvider();

    public static void initPadWhitelist(HashMap<Integer, String> whitelist) {
        sPadPlatformProvider.initWhitelist(whitelist);
    }

    /**
     * For a whitelisted channel the pad provider's value is returned as is, with no empty check;
     * any other channel uses the overload without a channel.
     */
    public static String getPingbackP1(Context context, int channel) {
        if (inPadWhitelist(channel)) {
            return sPadPlatformProvider.getPingbackP1(context);
        }
        return getPingbackP1(context);
    }

    /**
     * Works like getPingbackP1s, except that for a whitelisted channel a value with fewer than
     * three parts falls back to the pad id's parts, not the phone id's.
     */
    public static String[] getPingbackP1s(Context context, int channel) {
        String[] ret;
        if (inPadWhitelist(channel)) {
            String p1 = sPadPlatformProvider.getPingbackP1(context);
            ret = p1.split("_");
            if (ret.length < 3) {
                ret = PLATFORM_ID_PAD_QIYI.split("_");
            }
        } else {
            ret = getPingbackP1s(context);
        }

        return ret;
    }

    public static String getPlatformId(Context context, int channel) {
        if (inPadWhitelist(channel)) {
            return sPadPlatformProvider.getPlatformId(context);
        }
        return getPlatformId(context);
    }

    public static String getPlatFormType(Context context, int channel) {
        if (inPadWhitelist(channel)) {
            return sPadPlatformProvider.getPlatformType(context);
        }
        return getPlatFormType(context);
    }

    public static String getPlatformCode(Context context, int channel) {
        if (inPadWhitelist(channel)) {
            return sPadPlatformProvider.getPlatformCode(context);
        }
        return getPlatformCode(context);
    }

    public static String getBossPlatform(Context context, int channel) {
        if (inPadWhitelist(channel)) {
            return sPadPlatformProvider.getBossPlatform(context);
        }
        return getBossPlatform(context);
    }

    public static String getAgentType(Context context, int channel) {
        if (inPadWhitelist(channel)) {
            return sPadPlatformProvider.getAgentType(context);
        }
        return getAgentType(context);
    }

    public static String getAppT(Context context, int channel) {
        if (inPadWhitelist(channel)) {
            return sPadPlatformProvider.getAppT(context);
        }
        return getAppT(context);
    }

    public static String getPlayerId(Context context, int channel) {
        if (inPadWhitelist(channel)) {
            return sPadPlatformProvider.getPlayerId(context);
        }
        return getPlayerId(context);
    }

    /**
     * Membership is decided by PadPlatformProvider from the map passed to initPadWhitelist.
     */
    private static boolean inPadWhitelist(int channel) {
        return sPadPlatformProvider.inWhitelist(channel);
    }
}

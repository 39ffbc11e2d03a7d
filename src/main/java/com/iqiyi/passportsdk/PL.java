package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.iface.IPassportApi;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.PwdLoginCallback;
import com.iqiyi.passportsdk.register.LoginOrRegisterCallback;
import com.iqiyi.passportsdk.thirdparty.finger.FingerSDKLoginHelper;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBUtils;

/**
 * Static entry point on top of PB. It adds password, SMS and finger login shortcuts, and it
 * registers IPassportApi when initialised in the main process.
 */
public class PL extends PB {
    /**
     * Protected so that Passport can extend this class. Every member is static, so no instance is
     * ever needed.
     */
    protected PL() {
        // Do nothing.
    }

    /**
     * 正常初始化
     *
     * @param context        context
     * @param config         passport sdk config
     * @param callback       Global callback
     * @param processName    进程名，为空时取当前进程名
     */
    public static void init(Context context, PassportConfig config, PassportCallback callback, String processName) {
        // processName为空时取当前进程的包名，否则为application初始化使用的包名
        if (PBUtils.isEmpty(processName)) {
            // With no process name given, the running process's own name is used instead.
            processName = PBUtils.getCurrentProcessName(context);
        }

        // Only the process whose name equals the package name counts as main. For example,
        // "com.example:push" against package "com.example" gives false.
        boolean isMainProcess = context.getPackageName().equals(processName);
        init(context, config, callback, isMainProcess);
    }

    /**
     * 正常初始化
     *
     * @param context
     * @param config
     * @param callback
     * @param isMainProcess
     */
    public static void init(Context context, PassportConfig config, PassportCallback callback, boolean isMainProcess) {
        // PB.init runs in every process. The HTTP API registration and state change below happen
        // only in the main process.
        PB.init(context, config, callback, isMainProcess);
        if (isMainProcess) {
            addHttpApi(IPassportApi.class);
            // Passport.init later raises this to 3 after its own registrations.
            sInitState = 2;
        }
    }

    /**
     * 初始化Context
     *
     * @param context
     */
    @Deprecated
    public static void initForPlayerSDK(Context context) {
        // Only sets the context. No config, callback or HTTP API is registered here.
        PB.setContext(context);
    }

    // ========================================================================
    // 以下是登录使用的接口
    // ========================================================================

    /**
     * 密码登录
     *
     * @param uname    电话或者邮箱，均不要加密
     * @param password 密码
     * @param ign      多语言查询区号区域编码
     */
    @Deprecated
    public static void loginByPassword(String uname, String password, String ign, PwdLoginCallback callback) {
        // Passes an empty string, not null, as the verification code.
        loginByPasswordAndVcode(uname, password, ign, "", callback);
    }

    /**
     * 密码登录
     *
     * @param uname     电话或者邮箱，均不要加密
     * @param password  密码
     * @param cellArea  多语言查询区号区域编码
     * @param vcodeCode 验证码的code
     */
    @Deprecated
    public static void loginByPasswordAndVcode(String uname, String password, String cellArea, String vcodeCode,
        PwdLoginCallback callback) {
        // Passes null, not an empty string, as the slide token.
        loginByPasswordAndSlideToken(uname, password, cellArea, vcodeCode, null, callback);
    }

    /**
     * 密码登录（带验证码或者slide的token）
     *
     * @param uname         电话或者邮箱，均不要加密
     * @param password      密码
     * @param cellArea      多语言查询区号区域编码
     * @param vcodeCode     验证码的code
     * @param slideVerToken
     */
    @Deprecated
    public static void loginByPasswordAndSlideToken(String uname, String password, String cellArea, String vcodeCode,
        String slideVerToken, PwdLoginCallback callback) {
        LoginManager.getInstance().loginByPasswordAndVcodeOrSlideToken(uname, password, cellArea, vcodeCode,
            slideVerToken, callback);
    }

    /**
     * 短信登录或注册
     *
     * @param type     登录或注册类型
     * @param phone    手机号码,不加密
     * @param areaCode 手机区号
     * @param smsCode  发送短信获得的验证码
     */
    @Deprecated
    public static void loginOrRegisterBySms(int type, String phone, String areaCode, String smsCode,
        LoginOrRegisterCallback callback) {
        LoginManager.getInstance().loginOrRegisterBySms(type, phone, areaCode, smsCode, callback);
    }

    /**
     * 检测支持的指纹类型
     */
    public static void checkSupportFingerType() {
        FingerSDKLoginHelper.checkSupportFingerType();
    }

    // ========================================================================
    // 以下是对外暴露的自己
    // ========================================================================

    /**
     * 获取需要api，用于调用http协议
     */
    public static IPassportApi getPassportApi() {
        // init registers IPassportApi only when isMainProcess is true.
        return PB.getHttpApi(IPassportApi.class);
    }
}

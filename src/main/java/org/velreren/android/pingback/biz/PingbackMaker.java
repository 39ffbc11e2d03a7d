/*
 * Builds preconfigured Pingback objects for each kind of event. Every factory except custom goes
 * through create. create resolves the URL, selects POST, adds the caller's params and the "t"
 * type, and attaches the global parameter appender, a name, signature keys and the schema flag.
 * Each public method then adds its own flags, such as retry, guarantee, priority or delay. The
 * rpage/block/rseat overloads wrap the basic ones and add only non-null values.
 */
package org.velreren.android.pingback.biz;

import java.util.Map;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackManager;
import org.velreren.android.pingback.params.GlobalParameterAppender;
import org.velreren.android.pingback.params.GlobalParameterAppenderLegacy;

/**
 * 打点生成器
 * 调用对应的方法就可以返回Pingback
 */
public final class PingbackMaker {
    /**
     * Static factory only; it is never instantiated.
     */
    private PingbackMaker() {
    }

    /**
     * 启动打点
     */
    public static Pingback appLaunch(Map<String, String> params) {
        // Launch and exit differ only in the "t" value, "3" versus "14"; both are guaranteed and
        // set to prefer storage before sending.
        return create("3", "/b", params, true, Constants.SIG_DEFAULT, "startupexit_pbcldctr")
                .setGuaranteed(true)
                .preferStorageThenSend(true);
    }

    public static Pingback appExit(Map<String, String> params) {
        return create("14", "/b", params, true, Constants.SIG_DEFAULT, "startupexit_pbcldctr")
                .setGuaranteed(true)
                .preferStorageThenSend(true);
    }

    public static Pingback act(String type, Map<String, String> actParams){
        // Act events enable retry and keep the schema flag on, unlike the legacy variant below.
        return create(type, "/act", actParams, true, Constants.SIG_ACT, "act_pbcldctr")
                .enableRetry();
    }

    public static Pingback act(String type, String rpage, String block, String rseat, Map<String, String> actParams){
        Pingback pingback = act(type, actParams);
        // Null arguments are skipped, so those keys are left out instead of being set to null; the
        // keys that are present are added after actParams.
        if(rpage != null){
            pingback.addParam("rpage", rpage);
        }

        if(block != null){
            pingback.addParam("block", block);
        }

        if(rseat != null){
            pingback.addParam("rseat", rseat);
        }

        return pingback;
    }


    /**
     * 兼容龙渊的打点的生成器
     *
     * @param type      统计类型
     * @param actParams 活动关键参数设置
     * @return Pingback的打点工具
     */
    @Deprecated
    public static Pingback longyuanAct(String type, Map<String, String> actParams) {
        // Uses its own path, turns the schema flag off, and swaps in the legacy appender after
        // create has set the default one.
        return create(type, "/v5/alt/act", actParams, false, Constants.SIG_ACT, "act_pbcldctr")
                .enableRetry()
                .setParameterAppender(GlobalParameterAppenderLegacy.getInstance());
    }

    @Deprecated
    public static Pingback longyuanAct(String type, String rpage, String block, String rseat, Map<String, String> actParams) {
        Pingback pingback = longyuanAct(type, actParams);
        if(rpage != null){
            pingback.addParam("rpage", rpage);
        }

        if(block != null){
            pingback.addParam("block", block);
        }

        if(rseat != null){
            pingback.addParam("rseat", rseat);
        }

        return pingback;
    }

    /**
     * 生成播放相关的打点
     *
     * @param type   pingback类型
     * @param params 参数
     */
    public static Pingback player(String type, Map<String, String> params) {
        // Playback events are high priority and guaranteed but, unlike act events, do not enable
        // retry.
        return create(type, "/b", params, true, Constants.SIG_DEFAULT, "player_pbcldctr")
                .setHighPriority(true)
                .setGuaranteed(true);
    }

    public static Pingback evt(String evt, Map<String, String> extraParams) {
        // This overload sends an empty "t" and disables the schema flag, while the overload below
        // takes a type and enables the flag; in both, the event name goes into "ct".
        return create("", "/evt", extraParams, false, Constants.SIG_EVT, "evt_pbcldctr")
                .addParam("ct", evt);
    }

    public static Pingback evt(String type, String evt, Map<String, String> extraParams) {
        return create(type, "/evt", extraParams, true, Constants.SIG_EVT, "evt_pbcldctr")
                .addParam("ct", evt);
    }

    public static Pingback qos(String ext, Map<String, String> params, long delay) {
        Pingback pingback = create("11", "/qos", params, false, Constants.SIG_QOS, "qos_pbcldctr")
                .addParam("ct", ext);

        // Only a positive delay is applied; for zero or negative values this method sets no delay.
        if (delay > 0) {
            pingback.setDelayTimeMillis(delay);
        }

        return pingback;
    }

    public static Pingback click() {
        // Type "20" on the act path, with no caller params and retry enabled.
        return create("20",
                "/act",
                null,
                true,
                Constants.SIG_ACT,
                "act_pbcldctr")
                .enableRetry();
    }

    /**
     * 生成类型为9的qos打点
     *
     * @param ext    扩展，作为ct参数
     * @param params 参数
     * @param delay  延迟毫秒数
     */
    public static Pingback qos2(String ext, Map<String, String> params, long delay) {
        // Same as qos except that the "t" value is "9".
        Pingback pingback = create("9",
                "/qos",
                params,
                false,
                Constants.SIG_QOS,
                "qos_pbcldctr")
                .addParam("ct", ext);

        if (delay > 0) {
            pingback.setDelayTimeMillis(delay);
        }

        return pingback;
    }

    private static Pingback create(String type,
                                   String path,
                                   Map<String, String> params,
                                   boolean adjustT,
                                   String[] sigKeys,
                                   String name) {
        // A path starting with "http" is used as the full URL; otherwise it is appended to the
        // base URL, so "/qos" becomes the base URL followed by "/qos".
        String url = !path.startsWith("http") ? (PingbackManager.getBaseUrl() + path) : path;
        // The "t" param is added after the caller's params, and the default appender is set here
        // before any factory replaces it.
        return Pingback.instantPingback()
                .initUrl(url)
                .usePostMethod()
                .addParams(params)
                .addParam("t", type)
                .setParameterAppender(GlobalParameterAppender.getInstance())
                .setName(name)
                .setSignatureKeys(sigKeys)
                .setEnableSchema(adjustT);
    }

    public static Pingback custom(String url, Map<String, String> params, boolean enableSchema) {
        // Bypasses create: the URL is used as given, params go through initParameters, the
        // appender is cleared, and no POST method, name or signature keys are set here.
        return Pingback.instantPingback()
                .initUrl(url)
                .initParameters(params)
                .setParameterAppender(null)
                .setEnableSchema(enableSchema);
    }
}

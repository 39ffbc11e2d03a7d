/*
 * Defines the string names of the business modules used to tag logs, each followed by a note on
 * the feature area. getAllModuleName returns every one of the 51 constants exactly once: the first
 * 47 in declaration order, then the 4 returned by getNewModuleName. Both methods build a fresh
 * list on each call, so a caller can change the result without affecting other callers. A new
 * constant shows up in the combined list only if it is also added to one of the two methods.
 */
package org.velreren.android.corejar.bizlog;

import java.util.ArrayList;
import java.util.List;

public final class LogBizModule {
    public static final String DOWNLOAD = "DOWNLOAD"; // 下载
    public static final String TRAFFIC = "TRAFFIC"; // 流量
    public static final String PASSPORT = "PASSPORT"; // 登录注册
    public static final String PLAY_RECORD = "PLAY_RECORD"; // 播放记录
    /**
     * Several values differ from their field names, for example "CLOUD_COLLECTION", "MYMAIN",
     * "ReactNative" and "APPOPS". Some, like "baike", "minapps", "NetworkLib" and "Qigsaw", are
     * not upper case. Code that matches modules by string must use these exact values.
     */
    public static final String COLLECT = "CLOUD_COLLECTION"; // 收藏
    public static final String QIMO = "QIMO"; // 适配器
    public static final String DLNA = "DLNA"; // 投屏
    public static final String ADD_DOWNLOAD = "ADD_DOWNLOAD"; // 添加下载
    public static final String PLAYER = "PLAYER"; // 普通播放器
    public static final String WEBVIEW = "WEBVIEW"; // 发现
    public static final String DANMAKU = "DANMAKU"; // 弹幕
    public static final String MAIN = "MYMAIN"; // 我的
    public static final String NET_DIAG = "NET_DIAG"; // 网络诊断
    public static final String QYREACT = "ReactNative"; // react native
    public static final String PLAYER_PUMA = "PLAYER_PUMA"; // PUMA播放器
    public static final String DISCOVERY = "DISCOVERY"; // 首页
    public static final String PAGE = "PAGE"; // 布局渲染
    public static final String CARD = "CARD"; // 卡片
    public static final String SWITCH = "SWITCH"; // 后台配置
    public static final String BAIKE = "baike"; // 百科
    public static final String MINAPPS = "minapps"; // 小程序
    public static final String NETWORK_LIB = "NetworkLib"; // 网络库
    public static final String IMAGE_LOADER = "IMAGE_LOADER"; // 图片加载库
    public static final String LAUNCH = "LAUNCH"; // 启动优化
    public static final String PINGBACK = "PINGBACK"; // 普通发送pingback
    public static final String PINGBACK_REC = "PINGBACK_REC"; // 预加载的pingback
    public static final String FINANCE = "FINANCE"; // 金融
    public static final String POP = "POP"; // 消息弹窗
    public static final String LAUNCHER_BADGE = "LAUNCHER_BADGE"; // 桌面角标
    public static final String CUPID_LOG = "CUPID_LOG"; // 广告日志
    public static final String CUPID_AD = "CUPID_AD"; // 广告样式
    public static final String REDDOT = "REDDOT"; // 红点
    public static final String ARSCAN = "ARSCAN"; // AR扫描
    public static final String VIP_PLAYER = "VIP_PLAYER"; // VIP会话播放
    public static final String QIGSAW = "Qigsaw"; // Qigsaw 动态化模块
    public static final String QYSHARE = "QYSHARE"; // 分享
    public static final String SHORT_VIDEO = "SHORT_VIDEO"; // 短视频
    public static final String APP_OPS = "APPOPS"; // 流氓行为风控
    public static final String PRIDELTA = "PRIDELTA"; // pridelta全量包升级日志
    public static final String CHAT_TOGETHER = "CHAT_TOGETHER"; // 一起看
    public static final String VIP = "VIP"; //VIP
    public static final String SEARCH = "SEARCH"; //搜索
    public static final String LIVE = "LIVE"; //直播
    public static final String HALF_PLAY = "HALF_PLAY"; // 半屏播放页
    public static final String DAY_NIGHT = "DAY_NIGHT"; // 黑夜/白天模式
    public static final String ABSLOCAL = "ABSLOCAL"; // 本地视频维度临时日志
    public static final String PERF = "PERF";   //performance test
    public static final String AINPC = "AINPC"; //ai虚拟人物
    public static final String STORAGE_DETECT = "STORAGE_DETECT"; //空间监测日志
    public static final String ASSISTANT = "ASSISTANT"; //小助手
    public static final String SPORTS = "SPORTS"; //体育

    /**
     * Private so the class holds only constants and static helpers.
     */
    private LogBizModule() {
    }

    /**
     * Builds a new ArrayList each time, so callers may add to or sort it freely. No duplicate
     * check is made.
     */
    public static List<String> getAllModuleName() {
        List<String> list = new ArrayList<>();
        list.add(DOWNLOAD);
        list.add(TRAFFIC);
        list.add(PASSPORT);
        list.add(PLAY_RECORD);
        list.add(COLLECT);
        list.add(QIMO);
        list.add(DLNA);
        list.add(ADD_DOWNLOAD);
        list.add(PLAYER);
        list.add(WEBVIEW);
        list.add(DANMAKU);
        list.add(MAIN);
        list.add(NET_DIAG);
        list.add(QYREACT);
        list.add(PLAYER_PUMA);
        list.add(DISCOVERY);
        list.add(PAGE);
        list.add(CARD);
        list.add(SWITCH);
        list.add(BAIKE);
        list.add(MINAPPS);
        list.add(NETWORK_LIB);
        list.add(IMAGE_LOADER);
        list.add(LAUNCH);
        list.add(PINGBACK);
        list.add(PINGBACK_REC);
        list.add(FINANCE);
        list.add(POP);
        list.add(LAUNCHER_BADGE);
        list.add(CUPID_LOG);
        list.add(CUPID_AD);
        list.add(REDDOT);
        list.add(ARSCAN);
        list.add(VIP_PLAYER);
        list.add(QIGSAW);
        list.add(QYSHARE);
        list.add(SHORT_VIDEO);
        list.add(APP_OPS);
        list.add(PRIDELTA);
        list.add(CHAT_TOGETHER);
        list.add(VIP);
        list.add(SEARCH);
        list.add(LIVE);
        list.add(HALF_PLAY);
        list.add(DAY_NIGHT);
        list.add(ABSLOCAL);
        list.add(PERF); // performance test
        // Appended last, so the combined list ends with AINPC, STORAGE_DETECT, ASSISTANT and
        // SPORTS at positions 48 to 51.
        list.addAll(getNewModuleName());
        return list;
    }

    /**
     * Covers only the last four constants declared, also in a fresh list. getAllModuleName
     * includes them by calling this method.
     */
    public static List<String> getNewModuleName() {
        List<String> list = new ArrayList<>();
        list.add(AINPC);
        list.add(STORAGE_DETECT);
        list.add(ASSISTANT);
        list.add(SPORTS);
        return list;
    }
}

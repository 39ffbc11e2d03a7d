/*
 * Declares the client module's API as one interface: the interface carries a @ModuleApi id and
 * name, and each method carries a @Method with a numeric id and a MethodType. In this interface
 * every SEND method returns void and every GET method returns a value, so the type tells whether
 * the caller gets a result back. No method id is repeated here. The methods cover app exit,
 * pingback and launch tracking, push dialogs, teens-mode limits, downloads, plugins, skins and
 * main-page state.
 */
package org.velreren.video.module.api.client;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;

import org.velreren.annotation.module.v2.Method;
import org.velreren.annotation.module.v2.MethodType;
import org.velreren.annotation.module.v2.ModuleApi;
import org.velreren.annotation.module.v2.Param;
import org.velreren.video.module.action.homepage.IIndexTipsHelper;
import org.velreren.video.module.client.exbean.AppPushCheckInfo;
import org.velreren.video.module.client.exbean.AppPushNotificationInfo;
import org.velreren.video.module.client.initproxy.IGotInitProxyResponse;
import org.velreren.video.qyskin.base.PrioritySkin;

/**
 * Client module api: Client模块不会存任何东西，只是接口层
 */
@ModuleApi(id = 37748736, name = "qiyi_client")
public interface IClientApi {

    @Method(id = 229, type = MethodType.SEND)
    void registerInitProxyResponse(@Param("response") IGotInitProxyResponse response);

    /**
     * A single entry point serves both outcomes, and the restart flag chooses between them.
     */
    @Method(id = 230, type = MethodType.SEND)
    void exitOrRestartApp(boolean restart);

    @Method(id = 231, type = MethodType.SEND)
    void flushPingbackInfo();
    
    @Method(id = 1161, type = MethodType.GET)
    boolean isShowingAppInPush();
    
    /**
     * setApp推弹窗频控
     */
    @Method(id = 1146, type = MethodType.SEND)
    void setAppWithinPushShowRate(int limitType, int limitValue);

    /**
	 * 更新widget
	 */
	@Method(id = 1150, type = MethodType.SEND)
	void updateWidget(int type);
	
	/**
	 * Ids 1065 to 1069 group this query with isTeensMode and the three rest-limitation-time
	 * methods further down.
	 */
	@Method(id = 1065, type = MethodType.GET)
	boolean isTeensLimitationDuration();

	@Method(id = 1069, type = MethodType.GET)
	boolean isTeensMode();
    
    /**
     * The same appLaunchStr form is also the first argument of sendHotspotPingbackForPush.
     */
    @Method(id = 1148, type = MethodType.SEND)
    void addAppLaunchPoint(String appLaunchStr);
    
    @Method(id = 1140, type = MethodType.SEND)
    void sendHotspotPingbackForPush(String appLaunchStr, String dataFrom, String shareID);
    
    /**
     * This is one of two push-dialog entry points. It takes a Context and two int codes, while
     * showPushDialog takes an Activity and a Bundle. Both are GET and answer with a boolean.
     */
    @Method(id = 1111, type = MethodType.GET)
    boolean showPushDialogIfNeedByPlayer(Context context, int dialogType, int from);
    
    @Method(id = 1110, type = MethodType.GET)
    boolean showPushDialog(Activity activity, Bundle bundle);
    
    /**
     * 迷你模式主界面是否存活
     */
    @Method(id = 1176, type = MethodType.GET)
    boolean isMiniModeMainActivityRunning();
    
    @Method(id = 1134, type = MethodType.SEND)
    void onVerifyPrivatePermission(Activity activity);
    
    /**
     * 验证失败
     */
    @Method(id = 1133, type = MethodType.SEND)
    void onVerifyLibItemFailed();
    
    /**
     * 开始JSON模糊测试
     */
    @Method(id = 1137, type = MethodType.GET)
    String startJsonFuzzing(String file, String schema);
    
    /**
     * The log is selected or shaped by the Bundle passed in and comes back as a String.
     */
    @Method(id = 1149, type = MethodType.GET)
    String getPopLog(Bundle bundle);
    
    @Method(id = 1097, type = MethodType.GET)
    boolean isSplashPage();
    
    @Method(id = 1098, type = MethodType.GET)
    boolean isShowingLicense();
	
	/**
	 * 是否显示推送弹窗
	 */
	@Method(id = 1117, type = MethodType.GET)
	boolean showPushDialogAction( Activity activity, String title, String message, String positiveButton, String negativeButton, int dialogType );
	
	/**
	 * 是否是work的fragment
	 */
	@Method(id = 1112, type = MethodType.GET)
	boolean isWorkFragment(Fragment fragment);

    /**
     * The returned token is looked up by the taskCode string.
     */
    @Method(id = 1113, type = MethodType.GET)
    String getBdTaskToken(String taskCode);
    @Method(id = 1114, type = MethodType.SEND)
    void sendImageError(String url);
    
    @Method(id = 1138, type = MethodType.GET)
    boolean shouldShowGuideEntrance();
    
    /**
     * 登陆引导弹窗条件判断
     */
    @Method(id = 1153, type = MethodType.SEND)
    void showLoginGuideForMyMain();
    
    /**
     * The status comes back as a bare int, and the interface defines no named values for it.
     */
    @Method(id = 1136, type = MethodType.GET)
    int getVtrainStatus();
    
    /**
     * 关闭下载奖励弹窗dialog
     */
     @Method(id = 1102, type = MethodType.SEND)
     void closeDownloadRewardPopup();
	/**
	 * 高铁模式改变
	 */
	@Method(id = 1135, type = MethodType.SEND)
	void notifyHighSpeedRailModelChange(boolean enter, Bundle bundle);
      @Method(id = 1131, type = MethodType.SEND)
      void showLowPlayVideoView();
      
	@Method(id = 1147, type = MethodType.SEND)
	void trackMainBuildContent();
	  
	/**
	 * This returns the remaining limitation time as an int. updateRestLimitationTime writes the
	 * same kind of value, and resetLimitationTime clears it, either partly or fully depending on
	 * resetAll.
	 */
	@Method(id = 1066, type = MethodType.GET)
	int getRestLimitationTime();
	
	@Method(id = 1068, type = MethodType.SEND)
	void resetLimitationTime(boolean resetAll);
	@Method(id = 1067, type = MethodType.SEND)
	void updateRestLimitationTime(int limitationTime);
	
    /**
     * The interface gives no format for this single string parameter.
     */
    @Method(id = 1064, type = MethodType.SEND)
    void createNotificationForAPP(String param);

    /**
     * The interface gives the three string arguments only generic names and no format.
     */
    @Method(id = 1063, type = MethodType.SEND)
    void downloadAppNew(String param1, String param2, String param3);
	/**
	 * feige签名
	 */
	@Method(id = 1152, type = MethodType.GET)
	String getFeigeSign(Map<String, String> params);

    @Method(id = 1116, type = MethodType.GET)
    String getNetworkAbtest();

    /**
     * The int type selects the kind of diagnosis. Its results can be read as strings through
     * getDiagnoseLog and getAdLog.
     */
    @Method(id = 1122, type = MethodType.SEND)
    void triggerNetworkDiagnose(int type);

    @Method(id = 1049, type = MethodType.GET)
    String getAdLog();
    @Method(id = 1101, type = MethodType.GET)
    String getDiagnoseLog();
    
    @Method(id = 1139, type = MethodType.SEND)
    void handleVerifyPhone();
    
    @Method(id = 1143, type = MethodType.SEND)
    void handleThirdPartLaunchForLicenseConfirm(Activity activity);
	
	@Method(id = 1129, type = MethodType.SEND)
	void trackStartupTime();

	/**
	 * This forms a pair with trackAdFinishTime, but the start takes a String of ad info while the
	 * finish takes only an int type.
	 */
	@Method(id = 1141, type = MethodType.SEND)
	void trackAdStartTime(String adInfo);

	@Method(id = 1142, type = MethodType.SEND)
	void trackAdFinishTime(int type);

	@Method(id = 1177, type = MethodType.SEND)
	void triggerEventsForLaunch();

	/**
	 * The answer is a plain boolean, and the channel is resolved on the implementation side
	 * because no argument is passed.
	 */
	@Method(id = 1179, type = MethodType.GET)
	boolean checkCurrentChannelInUseDefaultSkin();

    /**
     * 通知泡泡更新
     *
     * @param info 具体显示信息
     */
    @Method(id = 1144, type = MethodType.SEND)
    void showNotifyShowOpenOrInstallDialog(Object info);

    /**
     * 通知隐藏泡泡
     *
     * @param info 具体显示信息
     */
    @Method(id = 1145, type = MethodType.SEND)
    void showNotifyDismissOpenOrInstallDialog(Object info);
	
	 /**
	  * This closes the bubble trio with showNotifyShowOpenOrInstallDialog and
	  * showNotifyDismissOpenOrInstallDialog. Those two take an untyped Object, while this one
	  * takes a string map.
	  */
	 @Method(id = 1159, type = MethodType.SEND)
	 void notifyOpenOrInstallDialogClicked(Map<String, String> params);
	
	/**
	 * The Activity is returned directly, so the caller must not hold it past that Activity's
	 * lifetime.
	 */
	@Method(id = 1156, type = MethodType.GET)
	Activity getCurrentActivity();
	
	/**
	 * This is a separate query from isMainActivityRunning (id 1151). Both take no arguments and
	 * answer with a boolean.
	 */
	@Method(id = 1060, type = MethodType.GET)
	boolean isMainActivityExist();

    @Method(id = 1061, type = MethodType.SEND)
    void openMainActivity(Activity activity);
	
	@Method(id = 1151, type = MethodType.GET)
	boolean isMainActivityRunning();
	
	/**
	 * 下载任务
	 */
	@Method(id = 1155, type = MethodType.SEND)
	void operateDownlaodTask(Bundle bundle);
	
	/**
	 * This and operateDownlaodTask both carry all task data in a Bundle, so their keys are agreed
	 * outside this interface.
	 */
	@Method(id = 1154, type = MethodType.SEND)
	void addDownloadTask(Bundle bundle);

    /**
     * This time, like getVipMenuTime, comes back as a String, whereas getMainShowTime returns a
     * long.
     */
    @Method(id = 1128, type = MethodType.GET)
    String getDiscoveryTopMenuTime();

    @Method(id = 1090, type = MethodType.GET)
    String getVipMenuTime();

    /**
     * This hands back a helper object instead of a plain value, so the caller then works with
     * IIndexTipsHelper directly.
     */
    @Method(id = 1062, type = MethodType.GET)
    IIndexTipsHelper getIndexTipsHelper();

    /**
     * Two untyped strings and an int type describe the dialog to open.
     */
    @Method(id = 1171, type = MethodType.SEND)
    void openDialogByPop(String param1, String param2, int type);

    /**
     * 主页时间
     */
    @Method(id = 1165, type = MethodType.GET)
    long getMainShowTime();

    /**
     * This is one of several main-page display calls, together with showNavigationBar and
     * showLocalPush. The content is passed as a Bundle.
     */
    @Method(id = 1094, type = MethodType.SEND)
    void showMainContent(Bundle bundle);

    @Method(id = 1096, type = MethodType.SEND)
    void showNavigationBar();

    @Method(id = 1166, type = MethodType.SEND)
    void showLocalPush(Bundle bundle);
    
    /**
     * The stamp comes back as a String and takes no arguments.
     */
    @Method(id = 1162, type = MethodType.GET)
    String getBuildBranchTimeStamp();
	/**
	 * 处理扫描结果
	 */
	@Method(id = 1163, type = MethodType.GET)
	boolean handleScanResult(Activity activity, String scanResult);
	
	/**
	 * 是否需要预下载插件
	 */
	@Method(id = 1169, type = MethodType.GET)
	boolean needPreDownloadPlugin(String pluginInfo);

	/**
	  * 是否需要卸载老插件
	 */
	@Method(id = 1170, type = MethodType.GET)
	boolean needUninstallOldPlugin(String packageName);

    /**
     * appLaunch的时候统计
     */
    @Method(id = 1167, type = MethodType.SEND)
    void appLaunchStatistics(Bundle bundle);
    
    /**
     * 更新插件的数据
     */
    @Method(id = 1168, type = MethodType.SEND)
    void updatePluginLauncherTime(String packageName);
    
    /**
     * 更新特殊插件的数据
     */
    @Method(id = 1172, type = MethodType.SEND)
    void updatePluginLauncherSpecialTime(String packageName, Long startTime);
    
    /**
     * 获取特殊插件的数据
     */
    @Method(id = 1174, type = MethodType.GET)
    long getSpecialPluginStorageSize(String packageName);
    
    /**
     * 清除tinker存储
     */
    @Method(id = 1173, type = MethodType.SEND)
    void cleanTinkerStorage();
    
    /**
     * 上报图片大小统计
     */
    @Method(id = 1175, type = MethodType.SEND)
    void reportLargeBitmapEx(Bitmap bitmap, String bitmapType);
	
	/**
	 * The Activity passed in is the one the push jump returns from.
	 */
	@Method(id = 1178, type = MethodType.SEND)
	void pushJumpReturnHostSplash(Activity activity);
	
    /**
     * This forms a pair with skinNavigationApplyDefaultSkin: this one applies a given
     * PrioritySkin, and the other takes no skin.
     */
    @Method(id = 1158, type = MethodType.SEND)
    void skinNavigationApplyThemeSkin(PrioritySkin prioritySkin);
    
    @Method(id = 1157, type = MethodType.SEND)
    void skinNavigationApplyDefaultSkin();
    /**
     * 获取首页 底导区域的截图
     */
    @Method(id = 1095, type = MethodType.GET)
    Bitmap getBottomNaviScreenShoot();

    /**
     * This is a companion to getBottomNaviScreenShoot. Both return a Bitmap and take no arguments.
     */
    @Method(id = 1093, type = MethodType.GET)
    Bitmap getPhoneIndexUINewScreenShoot();

    /**
     * This takes no data and only signals that Cupid initialisation has happened.
     */
    @Method(id = 1100, type = MethodType.SEND)
    void notifyCupidHasInit();

    /**
     * 通知推送结果
     */
    @Method(id = 1123, type = MethodType.SEND)
    void pushNotificationData(List<AppPushNotificationInfo> pushInfoList);

    /**
     * The top and bottom views both take an AppPushCheckInfo. The video view below takes cover,
     * title, url and a long duration whose unit is not stated here.
     */
    @Method(id = 1124, type = MethodType.SEND)
    void showNotificationTopView(AppPushCheckInfo checkInfo);

    @Method(id = 1125, type = MethodType.SEND)
    void showNotificationBottomView(AppPushCheckInfo checkInfo);

    @Method(id = 1126, type = MethodType.SEND)
    void showNotificationVideoView(String cover, String title, String url, long duration);
    
	/**
	 * 注册下载奖励弹窗
	 */
	@Method(id = 1099, type = MethodType.SEND)
	void registerDownloadRewardPopup(boolean register);
	/**
	 * 恢复父容器的layertype
	 */
	@Method(id = 1130, type = MethodType.SEND)
	void restoreMainContainerLayerType();

    /**
     * 展示推送开关弹窗
     */
    @Method(id = 1164, type = MethodType.SEND)
    void showPushNotificationEnableRemainder(Activity activity, String title, String content, String btnText);

	/**
	 * The boolean is answered without any input from the caller.
	 */
	@Method(id = 1160, type = MethodType.GET)
	boolean isTaskDegraded();
	
	/**
	 * This matches notifyHighSpeedRailModelChange in shape: a boolean telling entry or exit of the
	 * mode, plus a Bundle of extra data.
	 */
	@Method(id = 1091, type = MethodType.SEND)
	void notifyYouthModelChange(boolean isYouth, Bundle bundle);   
	
}

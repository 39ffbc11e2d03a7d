/*
 * Holds the process-wide application object. onCreate stores it in a static field that getInstance
 * returns, binds it to QyContext, and registers one lifecycle observer for all activities. Each
 * time an activity is created, the observer starts the permission request configured in assets. It
 * also copies selected string extras from the launching intent into a JSON string that
 * getIntentInfo later returns. When an activity starts on Android P or later, the observer sets a
 * WebView data directory suffix for secondary processes and lets the window lay out into display
 * cutouts. getInstance returns null until onCreate has run.
 */
package com.velreren.vr.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.velreren.vr.log.Logger;
import com.velreren.vr.permission.PermissionHelper;
import com.velreren.vr.privacy.PrivacyApiContext;

import org.velreren.context.QyContext;

import org.json.JSONObject;

public class VRApplication extends Application {

    /**
     * Set on the first getDateTimeStamp call, not at process start; 0 means not yet set.
     */
    private long mAppStartTime = 0;
    private static VRApplication instance;
    private static String appKey = "YOUR_APP_KEY";
    private static String appChannel = "Android";
    private String mIntentInfo = null;

    public static VRApplication getInstance() {
        return instance;
    }

    /**
     * Measures from the first call of this method, so that first call returns about 0 and later
     * calls return the milliseconds elapsed since it.
     */
    public long getDateTimeStamp() {
        if (mAppStartTime == 0) {
            mAppStartTime = System.currentTimeMillis();
        }

        return System.currentTimeMillis() - mAppStartTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the callbacks are registered, because the lifecycle observer reaches the
        // application through getInstance.
        instance = this;
        QyContext.bindContext(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycle());
    }

    public SharedPreferences getVRSharedPreferences() {
        // Goes through the static instance rather than this; both are the same object once
        // onCreate has run.
        return VRApplication.getInstance()
                .getSharedPreferences("VRPreferences", Context.MODE_PRIVATE);
    }

    public long getRamAvailMem(){
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }


    /**
     * Returns 1 or 0 rather than a boolean; below Lollipop it reports 0 without asking
     * WifiManager.
     */
    public int isSupport5G() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return 0;
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        return wifiManager.is5GHzBandSupported()?1:0;
    }

    public void setIntentInfo(String intentinfo) {
        mIntentInfo = intentinfo;
    }

    public String getIntentInfo() {
        return mIntentInfo;
    }

    /**
     * A single instance serves every activity, so its PermissionHelper loads the permission list
     * once and reuses it.
     */
    private static class ActivityLifecycle extends AbsActivityLifecycle {

        private PermissionHelper mPermissionHelper;
        private ActivityLifecycle(){
            mPermissionHelper = new PermissionHelper();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Logger.i("WebViewData", "process = " + activity.getPackageName());
                Logger.i("WebViewData", "process = " + Application.getProcessName());
                // WebView allows one data directory per process, so a process whose name differs
                // from the package name gets a suffix. The call throws IllegalStateException once
                // WebView is already in use in this process; that case is only logged.
                if (!activity.getPackageName().equals(Application.getProcessName())) {
                    try {
                        WebView.setDataDirectorySuffix(activity.getPackageName());
                    } catch (IllegalStateException e) {
                        Logger.i("WebViewData", "suffix already applied: " + e.getMessage());
                    }
                }
                //边到边全屏显示
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // Lets window content extend into the cutout area on the short edges of the
                // screen.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
            // An activity with exactly this class name is finished as soon as it pauses, so it
            // does not remain after leaving the foreground.
            if(activity.getClass().getName().equals("org.velreren.android.video.ui.account.lite.LiteAccountActivity")){
                activity.finish();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity,savedInstanceState);
            // Runs for every created activity; the helper asks for nothing when all configured
            // permissions are already held.
            PrivacyApiContext.init();
            mPermissionHelper.requestPermissions(activity);

            Intent intent = activity.getIntent();
            String sub_id = intent.getStringExtra("sub_id");
            String video_id = intent.getStringExtra("video_id");
            String block = intent.getStringExtra("block");
            String rseat = intent.getStringExtra("rseat");
            String pic_url = intent.getStringExtra("pic_url");
            String title = intent.getStringExtra("title");
            Log.i("intent" , "sub_id: "+sub_id);
            Log.i("intent" , "video_id: "+video_id);
            Log.i("intent" , "block: "+block);
            Log.i("intent" , "rseat: "+rseat);
            Log.i("intent" , "pic_url: "+pic_url);
            Log.i("intent" , "title: "+title);
            // Either id is enough to record the intent; otherwise the stored info is reset, so it
            // always reflects the most recently created activity. JSONObject.put with a null value
            // leaves the key out, so only video_id="v1" yields {"video_id":"v1"}.
            if(sub_id != null || video_id != null){
                JSONObject jo = new JSONObject();
                try {
                    jo.put("sub_id", sub_id);
                    jo.put("video_id", video_id);
                    jo.put("block", block);
                    jo.put("rseat", rseat);
                    jo.put("pic_url", pic_url);
                    jo.put("title", title);
                    VRApplication.getInstance().setIntentInfo(jo.toString());
                } catch (Exception e) {
                    Log.e("intent" , String.format("json put:exception:[%s]", e.toString()));
                }
            } else {
                VRApplication.getInstance().setIntentInfo(null);
            }
        }
    }
}

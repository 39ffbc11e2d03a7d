/*
 * Static helpers for the push-message flow and for a few device checks. pushNotification turns a
 * push JSON string into a system notification; tapping it broadcasts GET_MEG_ACTION with the raw
 * message under PUSH_MSG. The receiver then uses isForeground, moveToForeground and
 * startVRActivity to set the app state, and getExinfoFromJson to pull the payload. Title, content
 * and exinfo all come from an inner JSON object stored as a string under the outer key message.
 * The other helpers check notification permission, open the app's settings page, turn raw bytes
 * into a square grey bitmap and inspect build properties.
 */
package com.iqiyi.vr.pushmessage;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.velreren.vr.app.VRApplication;
import com.velreren.vr.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * This is the intent extra key under which the raw push JSON travels from the notification to
     * PushMessageReceiver.
     */
    public static final String PUSH_MSG = "pushmessage";

    /**
     * This is the action of the broadcast that a notification tap sends;
     * PushMessageReceiver.onReceive acts only on intents with this action.
     */
    public static final String GET_MEG_ACTION = "com.iqiyi.vr.push.GET_MEG";

    /**
     * Returns true only when the top activity of the most recent running task belongs to this
     * app's package. A null context or any exception, such as get(0) on an empty task list, gives
     * false.
     */
    public static boolean isForeground(Context context) {

        boolean result = false;

        if (null == context) {
            return false;
        }

        try {
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo runningTaskInfo = mActivityManager.getRunningTasks(1).get(0);
            String packageName = runningTaskInfo.topActivity.getPackageName();
            if (!TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName())) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Asks AppOpsManager for the OP_POST_NOTIFICATION mode through reflection, because that field
     * and checkOpNoThrow(int, int, String) are looked up by name. A null context or an API level
     * below 19 counts as enabled, while any of the caught reflection failures counts as disabled.
     */
    public static boolean isNotificationEnabled(Context context) {

        Logger.d(TAG, "vr.qy: isNotificationEnabled");

        if (null == context) {
            Logger.d(TAG, "vr.qy: isNotificationEnabled context == null");
            return true;
        }

        //只有4.4及以上才有效
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Logger.d(TAG, "vr.qy: isNotificationEnabled Build.VERSION.SDK_INT < 19");
            return true;
        }

        AppOpsManager appOps;
        appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class<?> appOpsClass;

        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());

            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
                    Integer.TYPE, String.class);

            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored and the op code itself
            // is read.
            int value = (Integer) opPostNotificationValue.get(Integer.class);

            // Only MODE_ALLOWED counts as enabled; every other mode returns false.
            return (Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager
                    .MODE_ALLOWED;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Opens the system application-details page for this app, where the user can change its
     * notification permission.
     */
    public static void toSystemSetting() {

        Logger.d(TAG, "vr.qy: toSystemSetting");

        Intent localIntent = new Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS");

        // This flag is required because the activity is started from the application object, not
        // from an Activity.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = Uri.parse("package:" + VRApplication.getInstance().getPackageName());

        localIntent.setData(uri);

        VRApplication.getInstance().startActivity(localIntent);
    }

    /**
     * Scans up to 100 running tasks and moves the first one whose top activity is in this app's
     * package to the front. No match or any exception returns false, and callers then launch the
     * app instead.
     */
    public static boolean moveToForeground() {

        Logger.d(TAG, "vr.qy: moveToForeground");

        boolean result = false;
        try {
            ActivityManager am = (ActivityManager) VRApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // get all the list of task
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);
            Iterator<ActivityManager.RunningTaskInfo> itr = taskInfo.iterator();

            while (itr.hasNext()) {
                ActivityManager.RunningTaskInfo info = itr.next();
                if (info.topActivity.getPackageName().equals(VRApplication.getInstance().getPackageName())) {
                    // sets the task that has packagename at the top in the foregroud
                    am.moveTaskToFront(info.id, 0);
                    result = true;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean startVRActivity() {

        boolean result = false;

        Logger.d(TAG, "vr.qy: startVRActivity");

        Logger.d(TAG, "vr.qy: VRApplication.getInstance().getPackageName()=" + VRApplication.getInstance().getPackageName());
        if (checkIntentAndLaunch(VRApplication.getInstance().getPackageName())) {
            result =  true;
        }

        return result;
    }

    /**
     * Starts the package's launcher activity. Returns false when getLaunchIntentForPackage gives
     * null because the package has no launch intent, or when anything throws.
     */
    public static boolean checkIntentAndLaunch(final String packagename) {

        Logger.d(TAG, "vr.qy: checkIntentAndLaunch "+"packagename="+packagename);
        try {
            Intent localIntent = VRApplication.getInstance().getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage(packagename);

            if (null != localIntent) {
                Logger.d(TAG, "vr.qy: checkIntentAndLaunch "+"start packagename="+packagename);
                VRApplication.getInstance().startActivity(localIntent);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds and posts one notification for a push message, and returns false if any step throws.
     * The random id is also the request code of the tap intent. Separate pushes therefore neither
     * replace each other's notification nor share a pending intent, unless two random ids happen
     * to match.
     */
    public static boolean pushNotification(String message) {

        Logger.d(TAG, "vr.qy: pushNotification");

        int notificationId = getRandomNumber();
        Logger.i(TAG, "vr.qy: pushNotification notificationId="+notificationId);

        try {

            NotificationCompat.Builder mBuilder;

            NotificationManager mNotificationManager =  (NotificationManager)VRApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Pair<String, String> titleAndContent = getTitleAndContentFromJson(message);

            // From Android 8 a channel is required. Creating it again with the same id on later
            // calls keeps the user's settings for that channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "1";

                String channelName = "通知";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);

                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setShowBadge(true);
                mNotificationManager.createNotificationChannel(mChannel);

                mBuilder = new NotificationCompat.Builder(VRApplication.getInstance().getApplicationContext(),
                        NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(getIcon())
                        .setContentTitle(titleAndContent.first)
                        .setContentText(titleAndContent.second)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_MAX);
            } else {
                // Before Android 8 this priority decides how prominently the notification shows;
                // from Android 8 the channel importance does.
                mBuilder = new NotificationCompat.Builder(VRApplication.getInstance()
                        .getApplicationContext())
                        .setSmallIcon(getIcon())
                        .setContentTitle(titleAndContent.first)
                        .setContentText(titleAndContent.second)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_MAX);
            }

            mBuilder.setAutoCancel(true);

            // A click is sent back to PushMessageReceiver with GET_MEG_ACTION and the raw message.
            // Each notification has its own pending intent (its id as the request code); FLAG_ONE_SHOT
            // lets it fire only once; Android 12 and later require it to be declared immutable.
            Intent intent = new Intent(VRApplication.getInstance().getApplicationContext(), PushMessageReceiver.class);
            intent.setAction(DeviceUtils.GET_MEG_ACTION);
            intent.putExtra(PUSH_MSG, message);
            PendingIntent contentIntent = PendingIntent.getBroadcast(VRApplication.getInstance().getApplicationContext(),
                    notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            mBuilder.setContentIntent(contentIntent);

            mNotificationManager.notify(notificationId, mBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;

    }

    /**
     * Looks up the mipmap resource named app_icon in this app's package by name. getIdentifier
     * returns 0 when no such resource exists, and 0 is also kept if the lookup throws.
     */
    public static int getIcon() {

        Logger.d(TAG, "vr.qy: getIcon");

        int iconId = 0;

        try {
            iconId = VRApplication.getInstance().getResources().getIdentifier("app_icon", "mipmap", VRApplication.getInstance().getPackageName());

            Logger.d(TAG, "vr.qy: getIcon iconId="+iconId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.i(TAG, "iconId = " + iconId);

        return iconId;
    }

    /**
     * Returns true only when s holds non-blank text, which is the reverse of isStringEmpty.
     */
    private static boolean isEmpty(String s) {

        return !(s == null || s.trim().isEmpty());
    }

    /**
     * True for null, empty or whitespace-only strings, so "  " counts as empty.
     */
    private static boolean isStringEmpty(String s) {

        return (s == null || s.trim().isEmpty());
    }

    /**
     * The outer JSON must carry, under message, a string that is itself JSON with title and
     * content. For {"message":"{\"title\":\"Hi\",\"content\":\"Body\"}"} this returns (Hi, Body).
     * A JSONException from bad JSON or a missing key stops parsing at that point, and each blank
     * field falls back to a fixed default text.
     */
    public static Pair<String, String> getTitleAndContentFromJson(String msg) {

        Logger.d(TAG, "vr.qy: getTitleAndContentFromJson");

        String title = "";
        String content = "";
        try {
            JSONObject jsonMsg = new JSONObject(msg);
            Logger.i(TAG,"msg = "+msg);
            String jsomsg = jsonMsg.getString("message");
            Logger.i(TAG,"jsomsg = "+jsomsg);
            if (!isStringEmpty(jsomsg)) {
                JSONObject message = new JSONObject(jsomsg);

                // If title parses but content is absent, getString throws on the next line after
                // title is already set. The pair then keeps the real title and the default
                // content.
                title = message.getString("title");
                content = message.getString("content");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The defaults are applied after the try block, so they also cover a blank value that
        // parsed without error.
        if(isStringEmpty(title)) {
            title = "示例应用新的推送来啦";
        }

        if(isStringEmpty(content)) {
            content = "示例应用新的推送来啦，打开示例应用带来电影院的观影体验！";
        }

        Logger.i(TAG, "title = " +title+" | "+"content = "+content);

        return new Pair<String, String>(title,content);
    }

    /**
     * Reads exinfo from the same nested layout as getTitleAndContentFromJson; this string is what
     * PushMessageService.onMessage receives. Blank input, bad JSON, a missing key or a blank
     * exinfo all give an empty string.
     */
    public static String getExinfoFromJson(String msg) {
        Logger.d(TAG, "vr.qy: getExinfoFromJson = " + msg);

        String exinfo = "";

        if (isStringEmpty(msg)) {
            return "";
        }

        try {
            JSONObject jsonMsg = new JSONObject(msg);
            String jsonMessage = jsonMsg.getString("message");
            Logger.d(TAG, "vr.qy: message = " + jsonMessage);
            if (!isStringEmpty(jsonMessage)) {
                JSONObject message = new JSONObject(jsonMessage);
                exinfo = message.getString("exinfo");

                if (!isStringEmpty(exinfo)) {
                    Logger.d(TAG, "vr.qy: getExinfoFromJson jsonExinfo:" + exinfo);
                    return exinfo;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "vr.qy: getExinfoFromJson error");

        return "";

    }

    public static int getRandomNumber() {

        Logger.d(TAG, "vr.qy: getRandomNumber");

        // Math.random() lies in [0, 1) and the cast truncates, so the result runs from 0 to
        // Integer.MAX_VALUE - 1 and is never negative.
        return (int) (Math.random() * Integer.MAX_VALUE);
    }

    /**
     * Reads the first four bytes as a big-endian int: {0x01, 0x02, 0x03, 0x04} gives 0x01020304.
     * Masking with 0xFF keeps negative bytes from sign-extending into the higher bits. At least
     * four bytes are required.
     */
    public static int byteArrayToInt(byte[] bytes) {

        return bytes[3] & 0xFF | (bytes[2] & 0xFF) << 8 | (bytes[1] & 0xFF) << 16 | (bytes[0] & 0xFF) << 24;
    }

    /**
     * Reads up to four bytes with the last byte most significant, the opposite order to
     * byteArrayToInt. For {0x01, 0x02} the loop yields 0x02 and then 0x0201, which is 513. Null or
     * more than four bytes throws IllegalArgumentException, and an empty array gives 0.
     */
    public static int getInt(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("byte array is null!");
        }
        int i = 0;
        if (bytes.length > 4) {
            throw new IllegalArgumentException("byte array size > 4 !");
        }
        int r = 0;
        for (i = bytes.length - 1; i >= 0; i--) {
            r <<= 8;
            r |= (bytes[i] & 0x000000FF);
        }
        return r;
    }

    /**
     * Each group of four bytes becomes one opaque pixel. The group is read with getInt, and the
     * value is copied into red, green and blue under a 0xff alpha, so {0x80, 0, 0, 0} gives
     * 0xff808080. Trailing bytes that do not fill a group are ignored, so 10 bytes give 2 colours.
     * An empty array returns null.
     */
    public static int[] convertByteToColor(byte[] rgb) {
        if (rgb.length == 0) {
            return null;
        }
        int[] color = new int[rgb.length / 4];
        for (int i = 0; i < color.length; i++) {
            byte[] tmp = new byte[4];
            for (int j = 0; j < 4; j++) {
                tmp[j] = rgb[4 * i + j];
            }
            int value = DeviceUtils.getInt(tmp);

            color[i] = 0xff000000 | (value << 16) | (value << 8) | value;
        }
        return color;
    }

    /**
     * The bitmap side is the integer square root of the colour count. So 4096 bytes give 1024
     * colours and a 32 by 32 bitmap, while 1100 bytes give 275 colours and a 16 by 16 bitmap built
     * from the first 256 of them. Empty data returns null.
     */
    public static Bitmap decodeFrameToBitmap(byte[] data) {

        Logger.d(TAG, "vr.qy: decodeFrameToBitmap");

        int[] colors = convertByteToColor(data);
        if (colors == null) {
            return null;
        }

        Logger.d(TAG, "vr.qy: decodeFrameToBitmap colors.length=" + colors.length);

        int width = (int) Math.sqrt(colors.length);
        int height = (int) Math.sqrt(colors.length);

        Logger.d(TAG, "vr.qy: decodeFrameToBitmap colors.length->sqrt=" + width);

        Bitmap bmp = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);

        return bmp;
    }

    /**
     * getSystem returns this value when the build properties contain any of the three keys below.
     */
    public static final String SYS_MIUI = "sys_miui";

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * Loads build.prop from the system root directory as a Properties file. Returns SYS_MIUI if
     * any of the three keys is present, otherwise an empty string, and a read failure also gives
     * the empty string. The stream is closed in the finally block on every path.
     */
    public static String getSystem(){

        Logger.d(TAG, "vr.qy: getSystem");

        String SYS = "";
        FileInputStream is = null;
        try {
            Properties properties = new Properties();
            File file = new File(Environment.getRootDirectory(), "build.prop");
            is = new FileInputStream(file);
            properties.load(is);
            if (properties.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || properties.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || properties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null) {
                SYS = SYS_MIUI;
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return SYS;
    }

    /**
     * Reads build.prop again through getSystem on every call, since no result is cached.
     */
    public static boolean isMIUIRom(){
        Logger.d(TAG, "vr.qy: isMIUIRom");

        String SYS = getSystem();

        boolean ret = SYS.equals(SYS_MIUI);

        if(ret) {
            Logger.d(TAG, "vr.qy: isMIUIRom true");
        }

        return  ret;
    }
}

/*
 * Runs one update check for an offline TTS package and reports the result to a TtsManager. run()
 * builds a PackageInfo from the constructor's package name and versions plus the manager's model
 * version. It then hands that info and the anonymous UpdateClient to the UpdateChecker singleton.
 * The checker's callbacks go through notifyLoader into ttsLoader.onPackageState: a package ready
 * to install is reported with state 1 and its file path, and check error 1 is reported with state
 * 0 and no path. Other check or download failures are only logged.
 */
package com.iqiyi.homeai.core.tts;

import android.content.Context;
import android.util.Log;

import com.iqiyi.homeai.updater.client.PackageInfo;
import com.iqiyi.homeai.updater.client.UpdateChecker;
import com.iqiyi.homeai.updater.client.UpdateClient;
import com.iqiyi.homeai.updater.client.UpdateTask;

import java.lang.ref.WeakReference;

public class OfflineTtsPkgLoader implements Runnable {

    /**
     * Held weakly so the loader does not keep the context alive; run() does nothing once the
     * context has been collected.
     */
    private WeakReference<Context> contextRef = null;
    private TtsManager ttsLoader;
    private UpdateClient updateClient = new UpdateClient() {
        private UpdateTask lastTask;

        @Override
        public void startInstall(UpdateTask task, String filePath, String md5) {
            lastTask = task;
            // Reports the version code and name of the downloaded update, taken from the task,
            // rather than the versions this loader was built with.
            notifyLoader(packageName, 1, filePath, task.getUpdateInfo().getVersionCode(), task.getUpdateInfo().getVersionName());
        }

        @Override
        public void requestPermissionToUseMobileNetwork(UpdateTask task) {
        }

        @Override
        public void onUpdateCheckFailed(UpdateTask task, int error, String info) {
            // Error code 1 is logged as up-to-date, not as a failure, and the manager gets state 0
            // with a null path, version -1 and an empty name.
            if (error == 1) {
                lastTask = task;
                notifyLoader(packageName, 0, null, -1, "");
                Log.e("OfflineTTSSubPkgLoader", "Update check " + packageName + " Succ: Is up-to-date.");
            } else {
                Log.e("OfflineTTSSubPkgLoader", "Update check " + packageName + " Error : " + error + ", Msg: " + info);
            }
        }

        @Override
        public void onDownloadProgress(UpdateTask task, long downloaded, long total) {
        }

        @Override
        public void onDownloadFailed(UpdateTask task, int error, String message, String url) {
            Log.e("OfflineTTSSubPkgLoader", "Download " + packageName + " failed: " + error + " - " + message);
        }
    };
    private String packageName;
    private String versionName;
    private int versionCode;

    /**
     * The version code and name given here go into the PackageInfo as the current versions sent to
     * the checker.
     */
    public OfflineTtsPkgLoader(TtsManager ttsLoader, Context context, String packageName, int versionCode, String versionName) {
        this.ttsLoader = ttsLoader;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        contextRef = new WeakReference<Context>(context);
    }

    public void notifyLoader(String packageName, int state, String filePath, int versionCode, String versionName) {
        ttsLoader.onPackageState(packageName, state, filePath, versionCode, versionName);
    }

    @Override
    public void run() {
        PackageInfo info = new PackageInfo();
        info.setPackageType(2);
        info.setUpdateInfoURL("https://update.example/tts");
        info.setPackageName(packageName);
        info.setVersionName(versionName);
        info.setVersionCode(versionCode);
        info.setBaseModelVersion(ttsLoader.getModelVersion());
        // This is checked only after the PackageInfo is built; if the context is gone, no check
        // starts and the manager is never notified.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        UpdateChecker.getInstance(contextRef.get()).start(info, null, null, updateClient, 0);
    }
}

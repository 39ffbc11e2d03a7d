/*
 * Decides whether the current process is the app's main process by comparing its process name with
 * the package name.
 */
package org.velreren.android.pingback.internal.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * Whether this is the app's main process, the one named after its package.
     */
    public static boolean isMainProcess(Context context) {
        String name = null;
        // From Android P the name comes straight from Application.getProcessName. Before that, the
        // running processes are searched for this process id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            for (int i = 0; processes != null && i < processes.size(); i++) {
                if (processes.get(i).pid == Process.myPid()) {
                    name = processes.get(i).processName;
                }
            }
        }
        // A name that stays null, because there was no match or no process list, gives false,
        // since equals never matches null.
        return context.getPackageName().equals(name);
    }
}

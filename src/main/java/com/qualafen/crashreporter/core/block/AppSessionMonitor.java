package com.qualafen.crashreporter.core.block;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Watches the app's activities: tells the listener when the app goes to the background (its last
 * started activity stops) and back to the foreground, and keeps the latest lifecycle events as a
 * trace for crash reports.
 */
public class AppSessionMonitor implements Application.ActivityLifecycleCallbacks {

    private static final int TRACE_SIZE = 20;
    private static final AppSessionMonitor instance = new AppSessionMonitor();

    private final Deque<String> trace = new ArrayDeque<>();
    private Application application;
    private volatile IAppSessionListener listener;
    private int started;
    private boolean hasForeground;

    public static AppSessionMonitor getInstance() {
        return instance;
    }

    /** Watches app's activities (a new app: a new process, none started yet). */
    public synchronized void attach(Application app) {
        if (application != app) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            application = app;
            started = 0;
            hasForeground = false;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public void setAppSessionListener(IAppSessionListener listener) {
        this.listener = listener;
    }

    /** The latest lifecycle events, oldest first, one "Activity event" a line. */
    public synchronized String getLifeCycleTrace() {
        return String.join("\n", trace);
    }

    private synchronized void trace(Activity activity, String event) {
        if (trace.size() == TRACE_SIZE) {
            trace.removeFirst();
        }
        trace.addLast(activity.getClass().getSimpleName() + " " + event);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trace(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trace(activity, "started");
        if (started++ == 0 && listener != null) {
            listener.onBackgroundToForeground(activity, hasForeground);
        }
        hasForeground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trace(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        trace(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        trace(activity, "stopped");
        // an activity started before attach is not counted
        if (started > 0 && --started == 0 && listener != null) {
            listener.onForegroundToBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        trace(activity, "destroyed");
    }
}

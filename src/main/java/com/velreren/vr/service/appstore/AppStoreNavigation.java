/*
 * Opens a store detail screen for an app by sending an implicit intent that carries its package
 * name and app id. The class is a lazily created singleton whose initialize does nothing but
 * return 0.
 */
package com.velreren.vr.service.appstore;

import android.content.Context;
import android.content.Intent;

import com.velreren.vr.service.VRService;
import com.velreren.vr.service.VRServiceCallback;

public class AppStoreNavigation extends VRService {

    private static AppStoreNavigation instance;

    public static synchronized AppStoreNavigation getInstance() {

        if (instance == null) {
            instance = new AppStoreNavigation();
            instance.initialize(null);
        }
        return instance;
    }

    public void startPicoStore(Context context, String pkgName, String appId) {
        Intent intent = new Intent("picovr.intent.action.storedetail");
        intent.putExtra("intent_extra_app_id", appId);
        intent.putExtra("intent_extra_type", 2);
        intent.putExtra("intent_extra_app_packagename", pkgName);
        // The intent has no new-task flag, so the context is expected to be an Activity;
        // startActivity throws if no installed app handles this action.
        context.startActivity(intent);
    }

    @Override
    public int initialize(VRServiceCallback callback) {
        return 0;
    }
}

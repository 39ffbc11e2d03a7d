/*
 * Static access point to the system info, login and app store services; each getter just returns
 * that class's getInstance result.
 */
package com.velreren.vr.service;

import com.velreren.vr.service.appstore.AppStoreNavigation;
import com.velreren.vr.service.login.LoginService;
import com.velreren.vr.service.systeminfo.SystemInfoService;

public class VRServiceManager {

    public static SystemInfoService getSystemInfoService() {
        return SystemInfoService.getInstance();
    }

    public static LoginService getLoginService() {
        return LoginService.getInstance();
    }

    public static AppStoreNavigation getAppStoreNavigation() {
        return AppStoreNavigation.getInstance();
    }
}

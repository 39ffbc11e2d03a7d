package org.velreren.video.module.client.exbean;

/**
 * What a push notification view shows (IClientApi.showNotificationTopView/BottomView).
 */
public class AppPushCheckInfo {
}

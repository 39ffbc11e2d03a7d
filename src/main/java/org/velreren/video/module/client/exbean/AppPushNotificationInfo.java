package org.velreren.video.module.client.exbean;

/**
 * One push result (IClientApi.pushNotificationData).
 */
public class AppPushNotificationInfo {
}

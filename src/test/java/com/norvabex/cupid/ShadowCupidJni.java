package com.norvabex.cupid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for libcupid, the native ad engine behind CupidJni's natives, registered in
 * robolectric.properties. It keeps what it is sent and answers the ADN info of an ad zone in a page
 * view from the table it is given; its other natives give Robolectric's defaults (0, false, null).
 */
@Implements(CupidJni.class)
public class ShadowCupidJni {
    public static final List<String> sdkStatus = new CopyOnWriteArrayList<>();
    public static final List<String> memberStatus = new CopyOnWriteArrayList<>();
    /** "adId true|false message" per ADN load result. */
    public static final List<String> adnCallbacks = new CopyOnWriteArrayList<>();
    /** "adId event properties" per ad event. */
    public static final List<String> adEvents = new CopyOnWriteArrayList<>();
    /** ADN config JSON by "azt adpvid". */
    public static final Map<String, String> adnInfo = new ConcurrentHashMap<>();

    @Resetter
    public static void reset() {
        sdkStatus.clear();
        memberStatus.clear();
        adnCallbacks.clear();
        adEvents.clear();
        adnInfo.clear();
    }

    @Implementation
    protected static void jniSetSdkStatus(String configJson) {
        sdkStatus.add(configJson);
    }

    @Implementation
    protected static void jniSetMemberStatus(short userType, String uid, String pcode) {
        memberStatus.add(userType + " " + uid + " " + pcode);
    }

    @Implementation
    protected static void jniNoticeAdnServerCallback(int adId, boolean result, String msg) {
        adnCallbacks.add(adId + " " + result + " " + msg);
    }

    @Implementation
    protected static void jniOnAdEventWithProperties(int adId, int event, String properties) {
        adEvents.add(adId + " " + event + " " + properties);
    }

    @Implementation
    protected static String jniGetAdnInfoByAzt(String azt, String adpvid) {
        return adnInfo.get(azt + " " + adpvid);
    }
}

/*
 * Fixed catalogue of scene tags and of the permission groups each tag belongs to. A static
 * initializer fills one master list and six permission lists. Each is...SceneType method answers
 * with List.contains, so a match is an exact, case-sensitive string comparison and a null or
 * unknown tag gives false. Tags can sit in several groups: CREATE_CENTER is in five of the six,
 * while CODE is in none, so every check returns false for it.
 */
package com.velreren.baselib.privacy.permission;

import java.util.ArrayList;
import java.util.List;

public final class SceneType {
    public static final String TAODOU_WORLD = "taodou_world";

    public static final String COMMENT = "comment";

    public static final String TOGETHER = "together";

    public static final String STORE_PIC = "store_pic";

    public static final String AI_NPC = "ai_npc";
    public static final String RESERVE = "reserve";  // 预约提醒
    public static final String SHAKE = "shake";

    public static final String MINI_APP = "mini_app";

    public static final String SEARCH = "search";

    public static final String PERSON_SPACE = "person_space";

    public static final String PLAYER = "player";

    public static final String CREATE_CENTER = "create_center";

    public static final String SCAN = "scan";  // 扫一扫

    public static final String CODE = "code";


    public static final String WEATHER = "weather";

    public static final String RECOMMEND = "recommend";

    public static final String AUTH = "auth";  // 扫码登录

    public static final String IM = "im";  // 消息 -> IM

    public static final String PERSON_INFO = "person_info"; // 我的资料中心

    public static final String WALLET = "wallet";  // 钱包

    public static final String AVATAR = "avatar";   // 更换头像

    public static final String WALLPAPER = "wallpaper";  // 壁纸

    public static final String CINEMA = "cinema";  // 影院


    static List<String> SCENE_TYPE_LIST = new ArrayList<>();

    /**
     * Package-private and mutable, so other code in this package can change the groups at run
     * time; the check methods read their current contents on each call.
     */
    static List<String> CAMERA_SCENES = new ArrayList<>();
    static List<String> LOCATION_SCENES = new ArrayList<>();
    static List<String> RECORD_AUDIO_SCENES = new ArrayList<>();
    static List<String> CONTACTS_SCENES = new ArrayList<>();
    static List<String> STORAGE_SCENES = new ArrayList<>();
    static List<String> CALENDAR_SCENES = new ArrayList<>();


    static {
        // Runs once when the class is initialized, which happens before any of its static methods
        // can run, so the checks never see the lists empty.
        SCENE_TYPE_LIST.add(SCAN);
        SCENE_TYPE_LIST.add(COMMENT);
        SCENE_TYPE_LIST.add(PERSON_SPACE);
        SCENE_TYPE_LIST.add(CREATE_CENTER);
        SCENE_TYPE_LIST.add(AVATAR);
        SCENE_TYPE_LIST.add(TAODOU_WORLD);
        SCENE_TYPE_LIST.add(TOGETHER);
        SCENE_TYPE_LIST.add(IM);
        SCENE_TYPE_LIST.add(PERSON_INFO);
        SCENE_TYPE_LIST.add(AUTH);
        SCENE_TYPE_LIST.add(WALLET);
        SCENE_TYPE_LIST.add(RECOMMEND);
        SCENE_TYPE_LIST.add(WEATHER);
        SCENE_TYPE_LIST.add(MINI_APP);
        SCENE_TYPE_LIST.add(SEARCH);
        SCENE_TYPE_LIST.add(PLAYER);
        SCENE_TYPE_LIST.add(RESERVE);
        SCENE_TYPE_LIST.add(SHAKE);
        SCENE_TYPE_LIST.add(CODE);
        SCENE_TYPE_LIST.add(STORE_PIC);
        SCENE_TYPE_LIST.add(CINEMA);
        SCENE_TYPE_LIST.add(AI_NPC);


        // Camera group, 11 tags: isCameraSceneType("scan") is true, isCameraSceneType("recommend")
        // is false.
        CAMERA_SCENES.add(SCAN);
        CAMERA_SCENES.add(COMMENT);
        CAMERA_SCENES.add(PERSON_SPACE);
        CAMERA_SCENES.add(CREATE_CENTER);
        CAMERA_SCENES.add(AVATAR);
        CAMERA_SCENES.add(TAODOU_WORLD);
        CAMERA_SCENES.add(TOGETHER);
        CAMERA_SCENES.add(IM);
        CAMERA_SCENES.add(PERSON_INFO);
        CAMERA_SCENES.add(AUTH);
        CAMERA_SCENES.add(WALLET);

        // Location group, 6 tags; WALLET and CREATE_CENTER are also in the camera group.
        LOCATION_SCENES.add(RECOMMEND);
        LOCATION_SCENES.add(WEATHER);
        LOCATION_SCENES.add(CREATE_CENTER);
        LOCATION_SCENES.add(MINI_APP);
        LOCATION_SCENES.add(WALLET);
        LOCATION_SCENES.add(CINEMA);

        // Record-audio group, 6 tags, sharing CREATE_CENTER, TOGETHER and IM with the camera
        // group.
        RECORD_AUDIO_SCENES.add(SEARCH);
        RECORD_AUDIO_SCENES.add(PLAYER);
        RECORD_AUDIO_SCENES.add(CREATE_CENTER);
        RECORD_AUDIO_SCENES.add(TOGETHER);
        RECORD_AUDIO_SCENES.add(IM);
        RECORD_AUDIO_SCENES.add(AI_NPC);

        CONTACTS_SCENES.add(CREATE_CENTER);

        // Storage group, 7 tags, including WALLPAPER, which is added to no other list here.
        STORAGE_SCENES.add(CREATE_CENTER);
        STORAGE_SCENES.add(COMMENT);
        STORAGE_SCENES.add(PERSON_SPACE);
        STORAGE_SCENES.add(IM);
        STORAGE_SCENES.add(TOGETHER);
        STORAGE_SCENES.add(STORE_PIC);
        STORAGE_SCENES.add(WALLPAPER);

        // Calendar group: only RESERVE and SHAKE.
        CALENDAR_SCENES.add(RESERVE);
        CALENDAR_SCENES.add(SHAKE);
    }

    /**
     * List.contains compares with equals, so "Scan" or "scan " return false, and null returns
     * false because no list element is null.
     */
    public static boolean isCameraSceneType(String sceneType) {
        return CAMERA_SCENES.contains(sceneType);
    }

    public static boolean isLocationSceneType(String sceneType) {
        return LOCATION_SCENES.contains(sceneType);
    }

    public static boolean isRecordAudioSceneType(String sceneType) {
        return RECORD_AUDIO_SCENES.contains(sceneType);
    }

    public static boolean isContactsSceneType(String sceneType) {
        return CONTACTS_SCENES.contains(sceneType);
    }

    public static boolean isStorageSceneType(String sceneType) {
        return STORAGE_SCENES.contains(sceneType);
    }

    public static boolean isCalendarSceneType(String sceneType) {
        return CALENDAR_SCENES.contains(sceneType);
    }
}

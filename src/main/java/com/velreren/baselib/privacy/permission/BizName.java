/*
 * Defines string identifiers for business areas and collects all 27 of them, each once, in the
 * package-private BIZ_NAME_LIST.
 */
package com.velreren.baselib.privacy.permission;

import java.util.ArrayList;
import java.util.List;

public final class BizName {


    /**
     * Each value is its constant's name in lower case.
     */
    public static final String BIZ_AR = "biz_ar";
    public static final String BIZ_CHARITY = "biz_charity";
    public static final String BIZ_INTERACT = "biz_interact";
    public static final String BIZ_AVATAR = "biz_avatar";
    public static final String BIZ_IQ = "biz_iq";
    public static final String BIZ_CHILD = "biz_child";
    public static final String BIZ_PLAYER = "biz_player";
    public static final String BIZ_BASE_RESERVE = "biz_base_reserve";
    public static final String BIZ_VIP = "biz_vip";
    public static final String BIZ_UG = "biz_ug";
    public static final String BIZ_NFT = "biz_nft";
    public static final String BIZ_PASSPORT = "biz_passport";
    public static final String BIZ_TOGETHER = "biz_together";
    public static final String BIZ_STORE = "biz_store";
    public static final String BIZ_CREATE_CENTER = "biz_create_center";
    public static final String BIZ_MINI_APP = "biz_mini_app";
    public static final String BIZ_SCAN = "biz_scan";
    public static final String BIZ_DLNA = "biz_dlna";
    public static final String BIZ_WALLPAPER = "biz_wallpaper";
    public static final String BIZ_WEATHER = "biz_weather";
    public static final String BIZ_FINANCE = "biz_finance";
    public static final String BIZ_SEARCH = "biz_search";
    public static final String BIZ_RECOMMEND = "biz_recommend";
    public static final String BIZ_LIVE = "biz_live";
    public static final String BIZ_CINEMA = "biz_cinema";
    public static final String BIZ_TAODOU_WORLD = "biz_taodou_world";
    public static final String BIZ_QIXIU = "biz_qixiu";

    /**
     * The field is neither final nor wrapped, so code in the package can modify it. Its order
     * follows the static block, not the order of declaration. A newly added constant is absent
     * from the list until it is also added below.
     */
    static List<String> BIZ_NAME_LIST = new ArrayList<>();

    static {
        // BIZ_SCAN ends up at index 0, and BIZ_TAODOU_WORLD, the 27th add, at index 26.
        BIZ_NAME_LIST.add(BIZ_SCAN);
        BIZ_NAME_LIST.add(BIZ_DLNA);
        BIZ_NAME_LIST.add(BIZ_AR);
        BIZ_NAME_LIST.add(BIZ_INTERACT);
        BIZ_NAME_LIST.add(BIZ_IQ);
        BIZ_NAME_LIST.add(BIZ_CREATE_CENTER);
        BIZ_NAME_LIST.add(BIZ_AVATAR);
        BIZ_NAME_LIST.add(BIZ_TOGETHER);
        BIZ_NAME_LIST.add(BIZ_WALLPAPER);
        BIZ_NAME_LIST.add(BIZ_CHILD);
        BIZ_NAME_LIST.add(BIZ_QIXIU);
        BIZ_NAME_LIST.add(BIZ_FINANCE);
        BIZ_NAME_LIST.add(BIZ_RECOMMEND);
        BIZ_NAME_LIST.add(BIZ_WEATHER);
        BIZ_NAME_LIST.add(BIZ_MINI_APP);
        BIZ_NAME_LIST.add(BIZ_SEARCH);
        BIZ_NAME_LIST.add(BIZ_PLAYER);
        BIZ_NAME_LIST.add(BIZ_CHARITY);
        BIZ_NAME_LIST.add(BIZ_BASE_RESERVE);
        BIZ_NAME_LIST.add(BIZ_LIVE);
        BIZ_NAME_LIST.add(BIZ_NFT);
        BIZ_NAME_LIST.add(BIZ_VIP);
        BIZ_NAME_LIST.add(BIZ_UG);
        BIZ_NAME_LIST.add(BIZ_PASSPORT);
        BIZ_NAME_LIST.add(BIZ_STORE);
        BIZ_NAME_LIST.add(BIZ_CINEMA);
        BIZ_NAME_LIST.add(BIZ_TAODOU_WORLD);
    }

}

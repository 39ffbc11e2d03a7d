package org.velreren.video.util.oaid;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.velreren.video.v2.util.PrefUtil;

/**
 * The OAID (the vendors' open anonymous device id), as last saved from the vendor's OAID service;
 * "" on a device without one.
 */
public class OaidUtil {

    public static String getOaid(Context context) {
        return PrefUtil.getOaid(context);
    }

    /**
     * The OAID facts reported around an id fetch: "diy_before_fetch" ("1" before, "2" after), the
     * OAID and whether one was ever got. The map may be changed.
     */
    public static Map<String, String> buildExtraMap(Context context, String beforeFetch) {
        Map<String, String> map = new HashMap<>();
        map.put("diy_before_fetch", beforeFetch);
        map.put("diy_oaid", getOaid(context));
        map.put("diy_first_get_oaid", String.valueOf(PrefUtil.isFirstGetOaid(context)));
        return map;
    }
}

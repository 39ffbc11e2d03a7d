package org.velreren.video.util.gaid;

import android.content.Context;

import org.velreren.video.v2.util.PrefUtil;

/**
 * The Google advertising id, as last saved; this app has no Google Play services to ask, so it is
 * "" until something saves one.
 */
public class GaidUtil {

    public static String getGaid(Context context) {
        return PrefUtil.getGaid(context);
    }
}

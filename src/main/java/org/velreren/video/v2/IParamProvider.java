package org.velreren.video.v2;

import android.content.Context;

import java.util.Map;

/**
 * What the host app tells the iQID SDK about itself (Config.Builder.paramProvider).
 */
public interface IParamProvider {
    String getOpenUdid(Context context);

    /** Query params of every id-service request. */
    Map<String, String> getCommonParams(Context context);

    String getQiyiId(Context context);

    String getChannelKey();

    String getQyIdV2(Context context);
}

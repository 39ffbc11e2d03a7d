/*
 * Holds the parameters for an MQTT login and signs them. Each Builder setter stores its value and
 * also puts it under its short key in a sorted TreeMap. build rejects any required field left
 * null, then calls Utils.sign twice: once including the optional "e" entry (sign) and once without
 * it (sign2). toJSON carries "e" with sign, while toMap omits "e" and carries sign2, so each
 * output pairs with a signature over matching keys. newBuilder refills a fresh builder from these
 * values so they can be changed and signed again.
 */
package com.iqiyi.ishow.chat.livechat.api;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

final class MqttParam {
    private String sdkVer;

    private String platform;

    private String networkType;

    private String roomId;

    private String authorizationType;

    private String token;

    private String deviceId;

    private String agentType;

    private String sign;

    private String sign2;

    private String fromJson;

    private String appKey;

    static Builder builder() {
        return new Builder();
    }

    /**
     * The signatures are not copied, because build() computes them again. fromJson may be null
     * here, and from() simply skips it.
     */
    Builder newBuilder() {
        return new Builder()
                .platform(platform)
                .token(token)
                .authorizationType(authorizationType)
                .agentType(agentType)
                .sdkVer(sdkVer)
                .roomId(roomId)
                .networkType(networkType)
                .deviceId(deviceId)
                .appKey(appKey)
                .from(fromJson);
    }

    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("v", sdkVer);
            json.put("p", platform);
            json.put("n", networkType);
            json.put("r", roomId);
            json.put("at", authorizationType);
            json.put("ak", token);
            json.put("d", deviceId);
            json.put("ag", agentType);
            json.put("sg", sign);
            // "e" is added only for a non-empty fromJson, the same condition under which the
            // builder put "e" into the map that sign covered.
            if (!TextUtils.isEmpty(fromJson)) {
                json.put("e", fromJson);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("v", sdkVer);
        map.put("p", platform);
        map.put("n", networkType);
        map.put("r", roomId);
        map.put("at", authorizationType);
        map.put("ak", token);
        map.put("d", deviceId);
        map.put("ag", agentType);
        // sign2 goes here because it was computed after "e" left the map, and this map has no "e"
        // either.
        map.put("sg", sign2);
        return map;
    }

    String getSdkVer() {
        return sdkVer;
    }

    String getPlatform() {
        return platform;
    }

    String getNetworkType() {
        return networkType;
    }

    String getRoomId() {
        return roomId;
    }

    String getAuthorizationType() {
        return authorizationType;
    }

    String getToken() {
        return token;
    }

    String getDeviceId() {
        return deviceId;
    }

    String getAgentType() {
        return agentType;
    }

    String getSign() {
        return sign;
    }

    static <T> T checkNotNull(T reference) {
        // Objects.requireNonNull throws NullPointerException on null, while an empty string
        // passes.
        return Objects.requireNonNull(reference);
    }

    final static class Builder {
        private String sdkVer;

        private String platform;

        private String networkType;

        private String roomId;

        private String authorizationType;

        private String token;

        private String deviceId;

        private String agentType;

        private String fromJson;

        private String appKey;

        /**
         * TreeMap keeps the short keys in sorted order. It holds only the signed fields: appKey is
         * passed to Utils.sign as a separate argument and never enters it.
         */
        private Map<String, String> helpMap;

        private Builder() {
            helpMap = new TreeMap<>();
        }

        Builder sdkVer(String sdkVer) {
            // The null check fails at the setter that received null, so the error points at the
            // bad caller.
            this.sdkVer = checkNotNull(sdkVer);
            helpMap.put("v", sdkVer);
            return this;
        }

        Builder platform(String platform) {
            this.platform = checkNotNull(platform);
            helpMap.put("p", platform);
            return this;
        }

        Builder networkType(String networkType) {
            this.networkType = checkNotNull(networkType);
            helpMap.put("n", networkType);
            return this;
        }

        Builder roomId(String roomId) {
            this.roomId = checkNotNull(roomId);
            helpMap.put("r", roomId);
            return this;
        }

        Builder authorizationType(String authorizationType) {
            this.authorizationType = checkNotNull(authorizationType);
            helpMap.put("at", authorizationType);
            return this;
        }

        Builder token(String token) {
            this.token = checkNotNull(token);
            helpMap.put("ak", token);
            return this;
        }

        Builder deviceId(String deviceId) {
            this.deviceId = checkNotNull(deviceId);
            helpMap.put("d", deviceId);
            return this;
        }

        Builder agentType(String agentType) {
            this.agentType = checkNotNull(agentType);
            helpMap.put("ag", agentType);
            return this;
        }

        Builder appKey(String appKey) {
            this.appKey = checkNotNull(appKey);
            return this;
        }

        Builder from(String fromJson) {
            // A null or empty value is ignored, not rejected, and any earlier non-empty value is
            // kept.
            if (!TextUtils.isEmpty(fromJson)) {
                this.fromJson = fromJson;
                helpMap.put("e", fromJson);
            }
            return this;
        }

        MqttParam build() {
            return build(false);

        }

        MqttParam build(boolean longToken) {
            MqttParam mqttParam = new MqttParam();
            // These checks run again to catch fields whose setter was never called, throwing
            // NullPointerException at build time.
            mqttParam.platform = checkNotNull(platform);
            mqttParam.token = checkNotNull(token);
            mqttParam.authorizationType = checkNotNull(authorizationType);
            mqttParam.agentType = checkNotNull(agentType);
            mqttParam.sdkVer = checkNotNull(sdkVer);
            mqttParam.roomId = checkNotNull(roomId);
            mqttParam.networkType = checkNotNull(networkType);
            mqttParam.deviceId = checkNotNull(deviceId);
            mqttParam.appKey = checkNotNull(appKey);
            mqttParam.fromJson = fromJson;
            // longToken is passed through unchanged to both Utils.sign calls, and build() with no
            // argument uses false.
            mqttParam.sign = Utils.sign(helpMap, appKey, longToken);
            if (helpMap.containsKey("e")) {
                // This removes "e" from the builder's own map. A second build on the same builder
                // therefore computes sign without "e" even when fromJson is set. newBuilder gives
                // a fresh map.
                helpMap.remove("e");
            }
            mqttParam.sign2 = Utils.sign(helpMap, appKey, longToken);
            return mqttParam;
        }
    }
}

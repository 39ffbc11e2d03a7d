/*
 * Holds the SDK settings as a fluent builder whose setters return the same instance, along with
 * the executors the SDK uses. toString writes the settings to a JSON string, and fill rebuilds a
 * new config from such JSON, taking the host map from preferences instead of the JSON. Keys left
 * out of the JSON keep the field defaults on the way back, so toString skips values that are unset
 * or equal to a default. The unique id lives in a static field, so every instance reports the last
 * id set on any of them.
 */
package com.iqiyi.hcim.core.im;

import android.text.TextUtils;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.constants.Category;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HCConfig {
    /**
     * Shared by all instances; getUniqueId reads this field rather than the instance one, so the
     * newest setUniqueId call wins across configs.
     */
    private static String uniqueDeviceId;

    /**
     * Stored in milliseconds whatever unit was given; 0 means unset and is not serialized.
     */
    private long senderQueueTimeout;
    private boolean offlineMessagesAutoReceive = true; //是否支持离线消息自动拉取,默认为 true
    private Map<String, String> hostMap;
    /**
     * Both executors are set separately and are never part of the JSON, so a config rebuilt by
     * fill has neither.
     */
    private ExecutorService executors;
    private ScheduledExecutorService scheduledExecutors;

    private byte[] category;
    private String clientVersion;
    private String uniqueId; //全局唯一身份id

    /* -----------http pub params------ */
    private String serviceName;
    private String qypid;
    private String directory; //目录
    private String resource; //资源
    private String business;

    /* ----- open or close funcation------*/
    private boolean debuggerEnable; //是否开启调试
    private boolean allowBackup; //是否允许备份

    /* --- login type network param ---*/
    private boolean alwaysKeepAlive = true; //始终保持连接
    /**
     * 0 is the default and is left out of the JSON; only positive values round-trip.
     */
    private int heartbeatPeriod = 0;

    private String processName;
    private String deviceIdV1ForBaseOnly;

    @Deprecated
    private String host;
    @Deprecated
    private int port;

    /**
     * Written to JSON through its toString and read back with valueOf, so that text must match a
     * constant name.
     */
    private Connector.SaslType authType;


    public HCConfig setBusiness(String business) {
        this.business = business;
        return this;
    }

    public String getBusiness() {
        return business;
    }

    public HCConfig setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public String getServiceName() {
        return serviceName;
    }

    public HCConfig setDebuggerEnable(boolean debuggerEnable) {
        this.debuggerEnable = debuggerEnable;
        return this;
    }

    public boolean isDebuggerEnable() {
        return debuggerEnable;
    }

    public HCConfig setResource(String resource) {
        this.resource = resource;
        return this;
    }

    public String getResource() {
        return resource;
    }

    public HCConfig setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public HCConfig setUniqueId(String uniqueId) {
        // Logs an error whenever the id is empty or differs from the stored static one, which
        // includes the first call when nothing is stored yet. The value is stored either way.
        if (TextUtils.isEmpty(uniqueId) || (!TextUtils.isEmpty(uniqueId) && !uniqueId.equals(HCConfig.uniqueDeviceId))) {
            L.e("DeviceID must be unique, please set same deviceId.");
        }
        HCConfig.uniqueDeviceId = uniqueId;
        this.uniqueId = uniqueId;
        return this;
    }

    public String getUniqueId() {
        return HCConfig.uniqueDeviceId;
    }

    public String getDeviceIdV1ForBaseOnly() {
        return deviceIdV1ForBaseOnly;
    }

    public HCConfig setDeviceIdV1ForBaseOnly(String deviceIdV1ForBaseOnly) {
        this.deviceIdV1ForBaseOnly = deviceIdV1ForBaseOnly;
        return this;
    }

    public long getSenderQueueTimeout() {
        return senderQueueTimeout;
    }

    public HCConfig setSenderQueueTimeout(long timeout, TimeUnit unit) {
        // Converts to milliseconds; for example, 5 with SECONDS stores 5000.
        this.senderQueueTimeout = unit.toMillis(timeout);
        return this;
    }

    public boolean isAlwaysKeepAlive() {
        return alwaysKeepAlive;
    }

    public HCConfig setAlwaysKeepAlive(boolean alwaysKeepAlive) {
        this.alwaysKeepAlive = alwaysKeepAlive;
        return this;
    }

    public Connector.SaslType getAuthType() {
        return authType;
    }

    public HCConfig setAuthType(Connector.SaslType authType) {
        this.authType = authType;
        return this;
    }


    public String getQypid() {
        return qypid;
    }

    public HCConfig setQypid(String qypid) {
        this.qypid = qypid;
        return this;
    }

    public boolean isAllowBackup() {
        return allowBackup;
    }

    @Deprecated
    public HCConfig setAllowBackup(boolean allowBackup) {
        this.allowBackup = allowBackup;
        return this;
    }

    public Map<String, String> getHostMap() {
        return hostMap;
    }

    public HCConfig setHostMap(Map<String, String> hostMap) {
        this.hostMap = hostMap;
        return this;
    }

    public String getProcessName() {
        return processName;
    }

    public HCConfig setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    public byte[] getCategory() {
        return category;
    }

    public HCConfig setCategory(byte[] category) {
        this.category = category;
        return this;
    }

    public HCConfig setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public String getDirectory() {
        return directory;
    }

    @Deprecated
    public String getHost() {
        return host;
    }

    @Deprecated
    public HCConfig setHost(String host) {
        this.host = host;
        return this;
    }

    @Deprecated
    public int getPort() {
        return port;
    }

    @Deprecated
    public HCConfig setPort(int port) {
        this.port = port;
        return this;
    }

    public int getHeartbeatPeriod() {
        return heartbeatPeriod;
    }

    public HCConfig setHeartbeatPeriod(int heartbeatPeriod) {
        this.heartbeatPeriod = heartbeatPeriod;
        return this;
    }

    public boolean isOfflineMessagesAutoReceive() {
        return offlineMessagesAutoReceive;
    }

    public HCConfig setOfflineMessagesAutoReceive(boolean offlineMessagesAutoReceive) {
        this.offlineMessagesAutoReceive = offlineMessagesAutoReceive;
        return this;
    }

    public void setExecutors(ExecutorService executors) {
        this.executors = executors;
    }

    /**
     * Protected, so the executors are readable only within this package and subclasses.
     */
    protected ExecutorService getExecutors() {
        return executors;
    }

    public void setScheduledExecutors(ScheduledExecutorService scheduledExecutors) {
        this.scheduledExecutors = scheduledExecutors;
    }

    protected ScheduledExecutorService getScheduledExecutors() {
        return scheduledExecutors;
    }

    @Override
    public String toString() {
        // Writes the keys fill reads back; the host map itself travels in the preferences.
        JSONObject obj = new JSONObject();
        try {
            obj.put("serviceName", serviceName)
                    .put("clientVersion", clientVersion);
            // Optional values are written only when they differ from their default, because fill
            // leaves missing keys at the defaults. alwaysKeepAlive is therefore written only as
            // false, since its default is true.
            if (senderQueueTimeout > 0) {
                obj.put("senderQueueTimeout", senderQueueTimeout);
            }
            if (!TextUtils.isEmpty(resource)) {
                obj.put("resource", resource);
            }

            if (!isAlwaysKeepAlive()) {
                obj.put("alwaysKeepAlive", false);
            }
            if (getAuthType() != null) {
                obj.put("authType", getAuthType().toString());
            }
            if (this.getHeartbeatPeriod() > 0) {
                obj.put("heartbeatPeriod", heartbeatPeriod);
            }
            // JSONObject.put with a null value removes the key, so unset strings such as business
            // or qypid are simply absent.
            obj.put("business", business).put("uniqueId", getUniqueId()).put("qypid", qypid)
                    .put("processName", processName).put("directory", directory)
                    .put("debuggerEnable", debuggerEnable).put("allowBackup", allowBackup)
                    .put("offlineMessagesAutoReceive", offlineMessagesAutoReceive);
            if (category != null) {
                // The byte array is stored as Base64 text, and fill decodes it back with
                // Category.decodeBase64.
                obj.put("category", Category.toBase64(category));
            }
            // Only the "connector" entry of the host map is written, under the key "hostmap", and
            // fill does not read that key.
            if (hostMap != null && !TextUtils.isEmpty(hostMap.get("connector"))) {
                obj.put("hostmap", hostMap.get("connector"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Builds a fresh config from JSON and sets only the keys that are present and not JSON null,
     * so everything else keeps the defaults declared on the fields.
     */
    public static HCConfig fill(JSONObject obj) {
        HCConfig config = new HCConfig();

        if (!obj.isNull("senderQueueTimeout")) {
            // The stored value is already in milliseconds, so passing MILLISECONDS keeps it
            // unchanged.
            config.setSenderQueueTimeout(obj.optLong("senderQueueTimeout"), TimeUnit.MILLISECONDS);
        }

        if (!obj.isNull("offlineMessagesAutoReceive")) {
            config.setOfflineMessagesAutoReceive(obj.optBoolean("offlineMessagesAutoReceive"));
        }

        if (!obj.isNull("directory")) {
            config.setDirectory(obj.optString("directory"));
        }

        if (!obj.isNull("resource")) {
            config.setResource(obj.optString("resource"));
        }


        if (!obj.isNull("qypid")) {
            config.setQypid(obj.optString("qypid"));
        }

        if (!obj.isNull("business")) {
            config.setBusiness(obj.optString("business"));
        }

        if (!obj.isNull("uniqueId")) {
            // Goes through setUniqueId, so restoring also replaces the static id shared by all
            // configs and may log the mismatch error.
            config.setUniqueId(obj.optString("uniqueId"));
        }

        if (!obj.isNull("serviceName")) {
            config.setServiceName(obj.optString("serviceName"));
        }

        if (!obj.isNull("alwaysKeepAlive")) {
            config.setAlwaysKeepAlive(obj.optBoolean("alwaysKeepAlive"));
        }

        if (!obj.isNull("processName")) {
            config.setProcessName(obj.optString("processName"));
        }

        if (!obj.isNull("debuggerEnable")) {
            config.setDebuggerEnable(obj.optBoolean("debuggerEnable"));
        }

        if (!obj.isNull("authType")) {
            // valueOf throws IllegalArgumentException for a name that is not a constant, and that
            // exception propagates out of fill.
            config.setAuthType(Connector.SaslType.valueOf(obj.optString("authType")));
        }

        if (!obj.isNull("clientVersion")) {
            config.setClientVersion(obj.optString("clientVersion"));
        }

        if (!obj.isNull("allowBackup")) {
            // The deprecated setter is the only setter for this flag.
            config.setAllowBackup(obj.optBoolean("allowBackup"));
        }

        if (!obj.isNull("category")) {
            config.setCategory(Category.decodeBase64(obj.optString("category")));
        }

        if (!obj.isNull("heartbeatPeriod")) {
            config.setHeartbeatPeriod(obj.optInt("heartbeatPeriod"));
        }

        // The host map always comes from preferences through the SDK context, whatever the JSON
        // holds.
        config.setHostMap(HCPrefUtils.getHost(HCSDK.INSTANCE.getSDKContext()));
        return config;
    }

    @Deprecated
    public enum LoginType {
        manual,
        auto,
        other,
    }

    /**
     * Returns an empty string; the matching setter ignores its argument and stores nothing.
     */
    @Deprecated
    public String getHttpSenderId(){
        return "";
    }

    @Deprecated
    public HCConfig setHttpSenderId(String senderId) {
        return this;
    }
}

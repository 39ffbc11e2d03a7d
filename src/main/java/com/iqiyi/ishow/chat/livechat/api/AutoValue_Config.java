/*
 * Holds twenty-two settings as immutable values with value-based toString, equals and hashCode;
 * ApiClient reads enableDebug, ipDispatchHost, logLevel and httpsSwitch from it. Instances come
 * only from the nested Builder. Its build() checks that every required value was set before
 * calling the private constructor. Only appVer, mqttIp, ipDispatchHost and deviceId may be null.
 * The other eighteen are always set, so equals and hashCode call methods on them without null
 * checks.
 */
package com.iqiyi.ishow.chat.livechat.api;

import java.util.List;

@SuppressWarnings("all")
final class AutoValue_Config extends Config {

  private final String appVer;

  private final AppID appID;

  private final String appKey;

  private final String mqttIp;

  private final String ipDispatchHost;

  private final LogLevel logLevel;

  private final int port;

  private final boolean enableDebug;

  private final int keepAliveInterval;

  private final int retry;

  private final float keepAliveLatency;

  private final String logTag;

  private final boolean shutdownStat;

  private final HttpsSwitch httpsSwitch;

  private final long connectionTimeout;

  private final String deviceId;

  private final int throttle;

  private final int maxRate;

  /**
   * The list is stored as the same object the builder received. Later changes made through another
   * reference show up in messageFilter(), equals and hashCode.
   */
  private final List<String> messageFilter;

  private final FilterPolicy filterPolicy;

  private final int cacheSize;

  private final DropPolicy policy;

  /**
   * Private: only Builder.build() calls it, after checking that every required value is present.
   */
  private AutoValue_Config(
      String appVer,
      AppID appID,
      String appKey,
      String mqttIp,
      String ipDispatchHost,
      LogLevel logLevel,
      int port,
      boolean enableDebug,
      int keepAliveInterval,
      int retry,
      float keepAliveLatency,
      String logTag,
      boolean shutdownStat,
      HttpsSwitch httpsSwitch,
      long connectionTimeout,
      String deviceId,
      int throttle,
      int maxRate,
      List<String> messageFilter,
      FilterPolicy filterPolicy,
      int cacheSize,
      DropPolicy policy) {
    this.appVer = appVer;
    this.appID = appID;
    this.appKey = appKey;
    this.mqttIp = mqttIp;
    this.ipDispatchHost = ipDispatchHost;
    this.logLevel = logLevel;
    this.port = port;
    this.enableDebug = enableDebug;
    this.keepAliveInterval = keepAliveInterval;
    this.retry = retry;
    this.keepAliveLatency = keepAliveLatency;
    this.logTag = logTag;
    this.shutdownStat = shutdownStat;
    this.httpsSwitch = httpsSwitch;
    this.connectionTimeout = connectionTimeout;
    this.deviceId = deviceId;
    this.throttle = throttle;
    this.maxRate = maxRate;
    this.messageFilter = messageFilter;
    this.filterPolicy = filterPolicy;
    this.cacheSize = cacheSize;
    this.policy = policy;
  }

  /**
   * Accessors return the stored values directly; reference values such as messageFilter are not
   * copied on the way out.
   */
  @Override
  public String appVer() {
    return appVer;
  }

  @Override
  public AppID appID() {
    return appID;
  }

  @Override
  public String appKey() {
    return appKey;
  }

  @Override
  public String mqttIp() {
    return mqttIp;
  }

  @Override
  public String ipDispatchHost() {
    return ipDispatchHost;
  }

  @Override
  public LogLevel logLevel() {
    return logLevel;
  }

  @Override
  public int port() {
    return port;
  }

  @Override
  public boolean enableDebug() {
    return enableDebug;
  }

  @Override
  public int keepAliveInterval() {
    return keepAliveInterval;
  }

  @Override
  public int retry() {
    return retry;
  }

  @Override
  public float keepAliveLatency() {
    return keepAliveLatency;
  }

  @Override
  public String logTag() {
    return logTag;
  }

  @Override
  public boolean shutdownStat() {
    return shutdownStat;
  }

  @Override
  public HttpsSwitch httpsSwitch() {
    return httpsSwitch;
  }

  @Override
  public long connectionTimeout() {
    return connectionTimeout;
  }

  @Override
  public String deviceId() {
    return deviceId;
  }

  @Override
  public int throttle() {
    return throttle;
  }

  @Override
  public int maxRate() {
    return maxRate;
  }

  @Override
  public List<String> messageFilter() {
    return messageFilter;
  }

  @Override
  public FilterPolicy filterPolicy() {
    return filterPolicy;
  }

  @Override
  public int cacheSize() {
    return cacheSize;
  }

  @Override
  public DropPolicy policy() {
    return policy;
  }

  /**
   * Lists every value, printing "null" for an unset nullable field.
   */
  @Override
  public String toString() {
    return "Config{"
        + "appVer=" + appVer + ", "
        + "appID=" + appID + ", "
        + "appKey=" + appKey + ", "
        + "mqttIp=" + mqttIp + ", "
        + "ipDispatchHost=" + ipDispatchHost + ", "
        + "logLevel=" + logLevel + ", "
        + "port=" + port + ", "
        + "enableDebug=" + enableDebug + ", "
        + "keepAliveInterval=" + keepAliveInterval + ", "
        + "retry=" + retry + ", "
        + "keepAliveLatency=" + keepAliveLatency + ", "
        + "logTag=" + logTag + ", "
        + "shutdownStat=" + shutdownStat + ", "
        + "httpsSwitch=" + httpsSwitch + ", "
        + "connectionTimeout=" + connectionTimeout + ", "
        + "deviceId=" + deviceId + ", "
        + "throttle=" + throttle + ", "
        + "maxRate=" + maxRate + ", "
        + "messageFilter=" + messageFilter + ", "
        + "filterPolicy=" + filterPolicy + ", "
        + "cacheSize=" + cacheSize + ", "
        + "policy=" + policy
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Config implementation and reads the other side through its accessors.
    if (o instanceof Config) {
      Config that = (Config) o;
      // Only the four nullable fields are compared null-safely; the rest call equals directly,
      // relying on the builder having rejected null. Primitives compare with ==, except
      // keepAliveLatency, which compares bit patterns: NaN then equals NaN, while 0.0f and -0.0f
      // differ.
      return ((this.appVer == null) ? (that.appVer() == null) : this.appVer.equals(that.appVer()))
           && (this.appID.equals(that.appID()))
           && (this.appKey.equals(that.appKey()))
           && ((this.mqttIp == null) ? (that.mqttIp() == null) : this.mqttIp.equals(that.mqttIp()))
           && ((this.ipDispatchHost == null) ? (that.ipDispatchHost() == null) : this.ipDispatchHost.equals(that.ipDispatchHost()))
           && (this.logLevel.equals(that.logLevel()))
           && (this.port == that.port())
           && (this.enableDebug == that.enableDebug())
           && (this.keepAliveInterval == that.keepAliveInterval())
           && (this.retry == that.retry())
           && (Float.floatToIntBits(this.keepAliveLatency) == Float.floatToIntBits(that.keepAliveLatency()))
           && (this.logTag.equals(that.logTag()))
           && (this.shutdownStat == that.shutdownStat())
           && (this.httpsSwitch.equals(that.httpsSwitch()))
           && (this.connectionTimeout == that.connectionTimeout())
           && ((this.deviceId == null) ? (that.deviceId() == null) : this.deviceId.equals(that.deviceId()))
           && (this.throttle == that.throttle())
           && (this.maxRate == that.maxRate())
           && (this.messageFilter.equals(that.messageFilter()))
           && (this.filterPolicy.equals(that.filterPolicy()))
           && (this.cacheSize == that.cacheSize())
           && (this.policy.equals(that.policy()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003 and XORs in one field's hash, in
    // declaration order. A null nullable field contributes 0, and int fields contribute their own
    // value.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (appVer == null) ? 0 : this.appVer.hashCode();
    h$ *= 1000003;
    h$ ^= this.appID.hashCode();
    h$ *= 1000003;
    h$ ^= this.appKey.hashCode();
    h$ *= 1000003;
    h$ ^= (mqttIp == null) ? 0 : this.mqttIp.hashCode();
    h$ *= 1000003;
    h$ ^= (ipDispatchHost == null) ? 0 : this.ipDispatchHost.hashCode();
    h$ *= 1000003;
    h$ ^= this.logLevel.hashCode();
    h$ *= 1000003;
    h$ ^= this.port;
    h$ *= 1000003;
    // Booleans contribute 1231 for true and 1237 for false, the values Boolean.hashCode uses.
    h$ ^= enableDebug ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.keepAliveInterval;
    h$ *= 1000003;
    h$ ^= this.retry;
    h$ *= 1000003;
    // Hashes the float's bit pattern, matching the bit-based comparison in equals, so equal
    // configs hash alike.
    h$ ^= Float.floatToIntBits(this.keepAliveLatency);
    h$ *= 1000003;
    h$ ^= this.logTag.hashCode();
    h$ *= 1000003;
    h$ ^= shutdownStat ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= this.httpsSwitch.hashCode();
    h$ *= 1000003;
    // Folds the long into an int by XORing its high and low halves, as Long.hashCode does; 5000,
    // for example, has zero high bits and contributes 5000.
    h$ ^= (int) ((connectionTimeout >>> 32) ^ connectionTimeout);
    h$ *= 1000003;
    h$ ^= (deviceId == null) ? 0 : this.deviceId.hashCode();
    h$ *= 1000003;
    h$ ^= this.throttle;
    h$ *= 1000003;
    h$ ^= this.maxRate;
    h$ *= 1000003;
    h$ ^= this.messageFilter.hashCode();
    h$ *= 1000003;
    h$ ^= this.filterPolicy.hashCode();
    h$ *= 1000003;
    h$ ^= this.cacheSize;
    h$ *= 1000003;
    h$ ^= this.policy.hashCode();
    return h$;
  }

  /**
   * Primitive settings are kept boxed so that null can mean never set, which lets build() tell an
   * unset port or retry from a zero. A repeated setter call overwrites the earlier value.
   */
  static final class Builder extends Config.Builder {
    private String appVer;
    private AppID appID;
    private String appKey;
    private String mqttIp;
    private String ipDispatchHost;
    private LogLevel logLevel;
    private Integer port;
    private Boolean enableDebug;
    private Integer keepAliveInterval;
    private Integer retry;
    private Float keepAliveLatency;
    private String logTag;
    private Boolean shutdownStat;
    private HttpsSwitch httpsSwitch;
    private Long connectionTimeout;
    private String deviceId;
    private Integer throttle;
    private Integer maxRate;
    private List<String> messageFilter;
    private FilterPolicy filterPolicy;
    private Integer cacheSize;
    private DropPolicy policy;
    @Override
    public Config.Builder appVer(String appVer) {
      this.appVer = appVer;
      return this;
    }
    @Override
    public Config.Builder appID(AppID appID) {
      // Non-null properties reject null at the setter with an exception naming the property, so
      // the error points at the bad call rather than at build().
      if (appID == null) {
        throw new NullPointerException("Null appID");
      }
      this.appID = appID;
      return this;
    }
    @Override
    public Config.Builder appKey(String appKey) {
      if (appKey == null) {
        throw new NullPointerException("Null appKey");
      }
      this.appKey = appKey;
      return this;
    }
    @Override
    public Config.Builder mqttIp(String mqttIp) {
      this.mqttIp = mqttIp;
      return this;
    }
    @Override
    public Config.Builder ipDispatchHost(String ipDispatchHost) {
      this.ipDispatchHost = ipDispatchHost;
      return this;
    }
    @Override
    public Config.Builder logLevel(LogLevel logLevel) {
      if (logLevel == null) {
        throw new NullPointerException("Null logLevel");
      }
      this.logLevel = logLevel;
      return this;
    }
    @Override
    public Config.Builder port(int port) {
      // Autoboxing stores a non-null Integer, which marks port as set for the check in build().
      this.port = port;
      return this;
    }
    @Override
    public Config.Builder enableDebug(boolean enableDebug) {
      this.enableDebug = enableDebug;
      return this;
    }
    @Override
    public Config.Builder keepAliveInterval(int keepAliveInterval) {
      this.keepAliveInterval = keepAliveInterval;
      return this;
    }
    @Override
    public Config.Builder retry(int retry) {
      this.retry = retry;
      return this;
    }
    @Override
    public Config.Builder keepAliveLatency(float keepAliveLatency) {
      this.keepAliveLatency = keepAliveLatency;
      return this;
    }
    @Override
    public Config.Builder logTag(String logTag) {
      if (logTag == null) {
        throw new NullPointerException("Null logTag");
      }
      this.logTag = logTag;
      return this;
    }
    @Override
    public Config.Builder shutdownStat(boolean shutdownStat) {
      this.shutdownStat = shutdownStat;
      return this;
    }
    @Override
    public Config.Builder httpsSwitch(HttpsSwitch httpsSwitch) {
      if (httpsSwitch == null) {
        throw new NullPointerException("Null httpsSwitch");
      }
      this.httpsSwitch = httpsSwitch;
      return this;
    }
    @Override
    public Config.Builder connectionTimeout(long connectionTimeout) {
      this.connectionTimeout = connectionTimeout;
      return this;
    }
    @Override
    public Config.Builder deviceId(String deviceId) {
      // Accepts null, as appVer, mqttIp and ipDispatchHost also do; build() never checks these
      // four.
      this.deviceId = deviceId;
      return this;
    }
    @Override
    public Config.Builder throttle(int throttle) {
      this.throttle = throttle;
      return this;
    }
    @Override
    public Config.Builder maxRate(int maxRate) {
      this.maxRate = maxRate;
      return this;
    }
    @Override
    public Config.Builder messageFilter(List<String> messageFilter) {
      if (messageFilter == null) {
        throw new NullPointerException("Null messageFilter");
      }
      // Stores the caller's list itself; later changes to it reach the built Config.
      this.messageFilter = messageFilter;
      return this;
    }
    @Override
    public Config.Builder filterPolicy(FilterPolicy filterPolicy) {
      if (filterPolicy == null) {
        throw new NullPointerException("Null filterPolicy");
      }
      this.filterPolicy = filterPolicy;
      return this;
    }
    @Override
    public Config.Builder cacheSize(int cacheSize) {
      this.cacheSize = cacheSize;
      return this;
    }
    @Override
    public Config.Builder policy(DropPolicy policy) {
      if (policy == null) {
        throw new NullPointerException("Null policy");
      }
      this.policy = policy;
      return this;
    }
    @Override
    public Config build() {
      // Collects every unset required property before throwing, each name prefixed by a space.
      // With appKey and port unset, for example, the message reads "Missing required properties:
      // appKey port".
      String missing = "";
      if (this.appID == null) {
        missing += " appID";
      }
      if (this.appKey == null) {
        missing += " appKey";
      }
      if (this.logLevel == null) {
        missing += " logLevel";
      }
      if (this.port == null) {
        missing += " port";
      }
      if (this.enableDebug == null) {
        missing += " enableDebug";
      }
      if (this.keepAliveInterval == null) {
        missing += " keepAliveInterval";
      }
      if (this.retry == null) {
        missing += " retry";
      }
      if (this.keepAliveLatency == null) {
        missing += " keepAliveLatency";
      }
      if (this.logTag == null) {
        missing += " logTag";
      }
      if (this.shutdownStat == null) {
        missing += " shutdownStat";
      }
      if (this.httpsSwitch == null) {
        missing += " httpsSwitch";
      }
      if (this.connectionTimeout == null) {
        missing += " connectionTimeout";
      }
      if (this.throttle == null) {
        missing += " throttle";
      }
      if (this.maxRate == null) {
        missing += " maxRate";
      }
      if (this.messageFilter == null) {
        missing += " messageFilter";
      }
      if (this.filterPolicy == null) {
        missing += " filterPolicy";
      }
      if (this.cacheSize == null) {
        missing += " cacheSize";
      }
      if (this.policy == null) {
        missing += " policy";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The boxed primitives unbox here; the checks above guarantee none of them is null.
      return new AutoValue_Config(
          this.appVer,
          this.appID,
          this.appKey,
          this.mqttIp,
          this.ipDispatchHost,
          this.logLevel,
          this.port,
          this.enableDebug,
          this.keepAliveInterval,
          this.retry,
          this.keepAliveLatency,
          this.logTag,
          this.shutdownStat,
          this.httpsSwitch,
          this.connectionTimeout,
          this.deviceId,
          this.throttle,
          this.maxRate,
          this.messageFilter,
          this.filterPolicy,
          this.cacheSize,
          this.policy);
    }
  }

}

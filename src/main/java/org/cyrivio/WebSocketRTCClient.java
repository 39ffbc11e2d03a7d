/*
 * Drives signaling for playing or publishing a stream through plain HTTP requests to a media
 * server, and sends quality statistics as GET requests. Public calls post work onto a private
 * HandlerThread, so signaling steps run one at a time. connectToRoom reports the room as connected
 * at once; a player then posts a start request whose reply carries the session id and the server's
 * offer. The first local ICE candidate is merged into the stored answer or offer SDP and posted,
 * and a chain of GET keep-alives follows. Replies are routed by connection state and current step,
 * and failures are retried up to a configured count before an error reaches SignalingEvents. A
 * static, encrypted configuration, fetched remotely or read from a cached file, tunes timeouts and
 * retries and chooses hardware or software decoding.
 */
package org.cyrivio;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.cyrivio.util.AppRTCUtils;
import org.cyrivio.util.AsyncHttpURLConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Signaling client that talks to the media server over HTTP. */
public class WebSocketRTCClient implements AppRTCClient {
  /**
   * TAG is also the name of the HandlerThread started in the constructor, so the signaling thread
   * can be found by this name.
   */
  private static final String TAG = "WSRTCClient";

  /**
   * Length of the random transaction string put in every signaling request; with 62 possible
   * characters, each of the 12 positions is picked independently.
   */
  private static final int kTransactionSize = 12;

  public static final String RTCSDK_VERSION = "1.2.2.3";
  public static String SDK_DLL_VERSION = "8.2.2.3";

  /**
   * CONNECTED is set as soon as connectToRoomInternal runs, PLAY_SUCCESS by a successful start
   * pingback, CLOSED by disconnect or stop, and ERROR by the first reported error; CLOSED makes
   * replies, keep-alives and errors be dropped.
   */
  private enum ConnectionState { NEW, CONNECTED, PLAY_SUCCESS, CLOSED, ERROR };
  private enum MessageType { MESSAGE, LEAVE }
  /**
   * Records which request the next POST reply belongs to; parseNewSignalHttpResponse uses it to
   * choose between the start parser and the answer/offer parser, and STREAM makes later POST
   * replies be ignored.
   */
  private enum NewJanusStep {
    NEW_STEP_IDLE,
    NEW_STEP_START,
    NEW_STEP_ANSWER,
    NEW_STEP_OFFER,
    NEW_STEP_STREAM,
    NEW_STEP_CLOSE
  }

  /**
   * Bound to the looper of the thread started in the constructor; every Runnable posted here runs
   * serially, and disconnectFromRoom quits that looper.
   */
  private final Handler handler;
  private SignalingEvents events;
  private RoomConnectionParameters connectionParameters;
  private ConnectionState roomState;
  private boolean initiator;
  private NewJanusStep newStep;
  /**
   * Stays -1 until the first reply carrying session_id; later values are ignored. It is sent in
   * answer, stop and keep-alive requests and in several statistics URLs.
   */
  private long idSession;
  private String streamName;
  private String appName;
  private long roomId;
  private String roomUrl;
  /**
   * Host taken from roomUrl by parseUrl; GetServerIp later replaces it with the address found in
   * the server's SDP, so later requests use that address.
   */
  private String postUrl;
  /**
   * Default port used when roomUrl has no port, or a port string of two characters or fewer, 0 or
   * 1935.
   */
  private int port;
  private String serverIp = "";
  private String authCode;
  private String streamType;
  private long idListener;

  /**
   * Plain holder for the values placed in statistics URLs; a single static instance, pingbackPar,
   * is read by every client, and sdcard_path is the directory prefix for the cached configuration
   * file.
   */
  public static class PingbackParams {
    private String device_id;   // user device identifier
    private String app_version; // app version
    private int    platform;    // platform id
    private int    p1_id;       // p1 id
    private int    p2_id;       // p2 id
    private String sdcard_path; // directory for the cached config file
    private String user_id;     // user identifier
    private int    user_role;   // user vip role
    private int    sdk_user;    // user type
    private int    pf;          // pf type, default 2

    public PingbackParams() {
      this.device_id = "";
      this.user_id   = "";
      this.app_version = "";
      this.sdcard_path = "/data/data/com.example.video/";
      this.platform = 0;
      this.p1_id = 0;
      this.p2_id = 0;
      this.user_role  = 0;
      this.sdk_user   = 0;
      this.pf         = 2;
    }

    PingbackParams(String device_id, String version, int platform, int p1id, int p2id,
                   String path, String user_id, int user_role, int sdk_user, int pf) {
        this.device_id = device_id;
        this.app_version = version;
        this.platform = platform;
        this.p1_id = p1id;
        this.p2_id = p2id;
        this.sdcard_path = path;
        this.user_id = user_id;
        this.user_role = user_role;
        this.sdk_user  = sdk_user;
        this.pf        = pf;
    }
  }

  private String gameID = "";
  private String netType;
  private String model;
  private String osVersion;
  private String videoRate;

  private RTCMode rtcMode;

  /**
   * Both hold System.nanoTime readings: timeFreq marks the last playing report, timeTotal marks
   * construction; statistics report the elapsed time since each.
   */
  private long timeFreq;
  private long timeTotal;
  /**
   * Cumulative audio byte counter seen at the previous statistics report; setRTCPacketsValue
   * updates it and sendPlayingPingback subtracts it to get bytes for one interval.
   */
  private long lastAudioBytes;
  private long lastVideoBytes; // 上一次视频流量
  private int retry;           // 重试次数
  private int keepAliveRetry;  // 保活重试次数
  private String answerSdp = "";
  private String offerSdp = "";
  /**
   * Set once the local answer or offer with its first candidate has been posted, so later
   * candidates do not trigger a second send.
   */
  private boolean sendAnswer;
  private int frameDelay;
  private int frameLost;
  private int dynamicRate;  // 动态码率
  private float nackRate;    // 丢包率
  private int pushRtt;
  private int pushValueCount;
  private int serverMultiplexing; // 服务器多路复用是否开启, 0:关闭,1:开启
  private int jankCount;
  private long jankDuration;
  private ViewRenderer viewRenderer;
  private int lastVideoLost; // 每次上传sdk丢包量
  private int hardRestartCount; // 解码器重启次数

  private boolean isGetSdkVersion;
  /**
   * Number of retries allowed for a failed start, answer or offer POST; the httpReqCount
   * configuration value overwrites it.
   */
  private int maxPostRetryCount = 1;
  /**
   * Shared by all instances: a failing keep-alive is resent while keepAliveRetry is below this,
   * then an error is reported.
   */
  private static int  maxKeepAliveRetry = 2;
  private boolean isHardCodec;
  private int urlIndex;     // multi url play url index
  private String gameServiceMessage; // game service message
  /**
   * JSON with stash_frames, gop_number and optionally frame_interval, built from configuration and
   * handed to events when a game session sends its answer.
   */
  private String playerConfigValue;    // server config parameters
  private String retryValue;

  /**
   * Static, so log lines from every client go into one buffer; getPingbackLog returns it and
   * clears it.
   */
  public static StringBuilder strLog = new StringBuilder(" xxxx Signal Log xxxx ");
  /**
   * Maximum number of characters returned by getPingbackLog; older text beyond it is cut off from
   * the front.
   */
  public static int logSize = 1024_000;
  /**
   * Replaced as a whole by setPlayerParam; defaults come from the no-argument PingbackParams
   * constructor.
   */
  private static PingbackParams pingbackPar = new PingbackParams();
  private static String httpUrl = "http://stats.example/qos?u=";
  private static String pingbackCommon = "&p1=8_82_820&t=11&lv_rtp=7&v=";

  private String publicIp; // 运营商的IP地址
  private long hardCodecDelay;

  private String configFilePath = "/rtcconfig.json";
  private String codecConfigFilePath = "/rtcconfig.txt";
  private String iniPath = "/sdcard/rtcplayer.ini";
  private String keyDecrypt = "YOUR_DECRYPT_KEY";
  private String alphanum = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
  /**
   * Static, so only the first client created in the process chooses the codec from the ini file or
   * cloud configuration.
   */
  private static boolean updateCodec = false;
  private String testConfigUrlKey = "test_config_url";

  private String cloudConfigFileUrl = "http://config.example/rtcconfig.json";

  /**
   * Starts the signaling thread, resets counters, parses roomUrl and settles the decode type;
   * nothing is sent to the server until connectToRoom.
   */
  public WebSocketRTCClient(SignalingEvents events, String roomUrl, boolean decodeFlag, boolean isInitiator, RTCMode rtcMode) {
    this.events = events;
    roomState = ConnectionState.NEW;
    final HandlerThread handlerThread = new HandlerThread(TAG);
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
    init();
    newStep = NewJanusStep.NEW_STEP_IDLE;
    idSession = -1;
    streamName = "";
    appName = "liveshow";
    roomId = 1234;
    this.roomUrl = roomUrl;
    postUrl = "";
    port = 8088;
    idListener = -1;
    isHardCodec = false;
    netType = "1";
    videoRate = "3";
    serverMultiplexing = 0;

    // Both timers are set here, after init() has zeroed them, so elapsed times in statistics count
    // from construction.
    timeFreq = System.nanoTime();
    timeTotal = timeFreq;
    initiator = isInitiator;
    this.rtcMode = rtcMode;
    // Fills postUrl, port, appName, streamName, authCode, streamType and roomId from roomUrl; the
    // defaults set above survive for any part the URL lacks.
    parseUrl();

    // 设置软硬解标志
    if (updateCodec == false) {
      if (decodeFlag == false) {
        Log.d(TAG, "reset codec3: " + decodeFlag);
        // 读取本地配置文件
        setCodecType();
      } else {
        Log.d(TAG, "reset codec1: " + decodeFlag);
        events.onSetDecodeType(false);
      }
      // After the first client, a later one with decodeFlag false changes nothing, and one with
      // decodeFlag true forces software decoding again.
      updateCodec = true;
    } else {
      if (decodeFlag == true) {
        Log.d(TAG, "reset codec2: " + decodeFlag);
        events.onSetDecodeType(false);
      }
    }
  }

  /**
   * Zeroes all statistics and retry counters and records device model and OS version, which
   * getPingbackCommon later puts in every statistics URL.
   */
  private void init() {
    timeFreq = 0;
    timeTotal = 0;
    lastAudioBytes = 0;
    lastVideoBytes = 0;
    retry = 0;
    keepAliveRetry = 0;
    frameDelay = 0;
    frameLost  = 0;
    dynamicRate = 0;
    nackRate = 0.0f;
    pushRtt  = 0;
    pushValueCount = 0;
    jankCount = 0;
    jankDuration = 0;
    sendAnswer = false;
    hardRestartCount = 0;
    hardCodecDelay = 0;
    lastVideoLost = 0;
    isGetSdkVersion = false;
    urlIndex = 0;

    model = android.os.Build.MODEL;
    osVersion = android.os.Build.VERSION.RELEASE;
    Logging.d(TAG, "brand: " +  android.os.Build.BRAND + ", os version: " + osVersion +
      ", hardware: " + android.os.Build.HARDWARE + ", product: " + android.os.Build.PRODUCT +
      ", model: " + android.os.Build.MODEL + ", manfc: " + android.os.Build.MANUFACTURER +
      ", device: " + android.os.Build.DEVICE + ", Display: " + android.os.Build.DISPLAY +
      ", board: " + android.os.Build.BOARD + ", id: " + android.os.Build.ID);
  }

  /**
   * Reads decode_type from the ini file: 0, also returned when the key or file is missing, fetches
   * cloud configuration; 1 selects software decoding and 2 hardware; other values leave the
   * decoder choice unchanged.
   */
  public void setCodecType() {
    int codec = getCodecTypeFromIniFile(iniPath);
    switch(codec) {
      case 0:
        requestCloudConfigure();
        break;
      case 1:
       events.onSetDecodeType(false);
       break;
      case 2:
       events.onSetDecodeType(true);
       break;
      default:
    }

  }

  /**
   * Static, so it changes the device, user and version fields of statistics sent by every client,
   * including ones already created.
   */
  public static void setPlayerParam(PingbackParams params) {
    pingbackPar = params;
  }

  public void setUrlIndex(int _index) {
    urlIndex   = _index;
  }

  // random string , as transaction key
  private String randomString(int len){
    StringBuilder sb = new StringBuilder(len);

    for(int i=0;i<len;i++)
    {
      // Math.random() is in [0, 1), so the product truncates to an index from 0 to
      // alphanum.length() - 1.
      int ndx = (int)(Math.random() * alphanum.length());
      sb.append(alphanum.charAt(ndx));
    }
    return sb.toString();
  }

  // split string by &
  Map<String, String> splitUrl(String url) {
    // LinkedHashMap keeps parameters in URL order; a repeated key keeps its first position but
    // takes its last value.
    Map<String, String> urlParams = new LinkedHashMap<String, String>();

    String[] params = url.split("&");

    for(String param: params) {
      // A parameter without "=" gives index -1, and substring(0, -1) then throws
      // StringIndexOutOfBoundsException, which parseUrl does not catch.
      int index = param.indexOf("=");
      urlParams.put(param.substring(0, index), param.substring(index + 1));
    }

    return urlParams;
  }

  // parse url
  private void parseUrl() {
    // An empty roomUrl leaves every default from the constructor in place.
    if (roomUrl.isEmpty()) {
      return;
    }

    // Example: after the scheme, host:9000/live/abc?auth_code=x&room_id=5 gives postUrl host, port
    // 9000, appName live, streamName abc, authCode x and roomId 5.
    String url = roomUrl.substring(roomUrl.indexOf("//")+2);
    // Without a colon before the first slash, the slash becomes ":/" so the next steps see an
    // empty port: host/live/abc becomes host:/live/abc and port stays 8088.
    if (url.indexOf(":") == -1 || url.indexOf(":") > url.indexOf("/")) {
      url = url.replaceFirst("/", ":/"); // no port: the default one
    }
    // get postUrl
    int index  = url.indexOf(":");
    postUrl = url.substring(0, index);

    // get port and stream name
    url = url.substring(index+1);
    index = url.indexOf("/");
    String portStr = url.substring(0, index);
    // Only port strings longer than two characters are parsed, so an empty string, or one such as
    // 80, leaves the default; a non-numeric string throws NumberFormatException.
    if (portStr.length() > 2) {
      int port = Integer.parseInt(portStr);
      if (port!=0 && port != 1935) {
        this.port = port;
      }
    }

    // get app name
    int appEnd = url.indexOf("/", index + 2);
    int queryStart = url.indexOf("?") != -1 ? url.indexOf("?") : url.length();
    // With an app segment the path is app/stream; for host:9000/abc the second slash is missing,
    // appName stays liveshow and streamName is abc.
    if (appEnd != -1 && appEnd > index + 1) {
      String appStr = url.substring(index + 1, appEnd);
      if(appStr != null && appStr.isEmpty()==false) {
        appName = appStr;
      }
      if (queryStart > appEnd + 1) {
        streamName = url.substring(appEnd + 1, queryStart);
      }
    }else {
      if (queryStart > index + 1) {
        streamName = url.substring(index + 1, queryStart);
      }
    }

    // get auth code
    serverIp = postUrl;
    // Skips past "?"; if there is no query, queryStart equals the length and the remainder is
    // empty, so no parameters are read.
    url = url.substring(Math.min(queryStart + 1, url.length()));
    Map<String, String> params = url.isEmpty() ? new LinkedHashMap<String, String>() : splitUrl(url);
    for(Map.Entry<String, String> entry : params.entrySet()){
      if (entry.getKey().equals("auth_code")) {
        authCode = entry.getValue();
      } else if(entry.getKey().equals("stream_type")) {
        streamType = entry.getValue();
      } else if (entry.getKey().equals("roomid") || entry.getKey().equals("room_id")){
        // Both roomid and room_id set the room; a non-numeric value throws NumberFormatException.
        roomId = Long.parseLong(entry.getValue());
      }
    }

    Log.d(TAG, "postUrl: " + postUrl + ", streamName: " + streamName + ", roomID: " + roomId +
      ", appName:" + appName + "stream_type: " + streamType);
  }

  /**
   * The parameters are stored on the caller's thread, while the connect work itself runs later on
   * the signaling thread.
   */
  @Override
  public void connectToRoom(RoomConnectionParameters connectionParameters) {
    this.connectionParameters = connectionParameters;
    handler.post(new Runnable() {
      @Override
      public void run() {
        connectToRoomInternal();
      }
    });
  }

  /**
   * Runnables queued before this one still run; quitting the looper afterwards makes later posts,
   * including reportError's, never execute.
   */
  @Override
  public void disconnectFromRoom() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        disconnectFromRoomInternal();
        handler.getLooper().quit();
      }
    });
  }

  // --------------------------------------------------------------------
  // Connection management.
  private void connectToRoomInternal() {
    // Reports the room as connected straight away with empty ICE servers and an empty answer
    // description, then applies the connection parameters and, for a player, starts signaling.
    roomState = ConnectionState.NEW;
    strLog.append("Channel start connect to server\n");

    LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), "");
    LinkedList<IceCandidate> candidates = new LinkedList<IceCandidate>();

    SignalingParameters params =
      new SignalingParameters(iceServers, false, "", "", "", sdp, candidates);
    signalingParametersReady(params);

    // Without parameters a default set is built so that netType, videoRate and gameID can still be
    // read below.
    if (this.connectionParameters == null) {
      Logging.d(TAG, "room parameters is null");
      connectionParameters = new RoomConnectionParameters("", "", false, "",
         "-1", "1", "x", 0);
    }

    // 设置网络类型
    if (connectionParameters.netType != null) {
      this.setNetType(connectionParameters.netType);
    }
    // 设置初始码率
    if (connectionParameters.videoRate != null) {
      this.setVideoRate(connectionParameters.videoRate);
    }

    if (connectionParameters.gameID != null) {
      gameID = connectionParameters.gameID;
    }

    // serverMultiplexing goes into every statistics URL as sv_mp.
    serverMultiplexing = connectionParameters.serverMultiplexStatus;
    // 发送start
    if (initiator == false) {
       // Only a player (non-initiator) asks the server for an offer here; a publisher posts its
       // offer when the first local candidate arrives.
       sendNewSignalStart(0);
    }

    // Set so the reply to the start request, handled by parseStepStartMessage, is recognised.
    newStep = NewJanusStep.NEW_STEP_START;
  }

  // Disconnect from room.
  private void disconnectFromRoomInternal() {
    Log.d(TAG, "Disconnect. Room state: " + roomState);
    if (roomState == ConnectionState.CONNECTED) {
      Log.d(TAG, "Closing room.");
    }

    // Once CLOSED, parseNewSignalHttpResponse, sendNewKeepAlive and reportError all return early.
    roomState = ConnectionState.CLOSED;
    strLog.append(AppRTCUtils.getCurrentTime()).append(" DisConnect Http Client\n");
  }

  private void signalingParametersReady(final SignalingParameters signalingParameters) {
    Log.d(TAG, "Room connection completed.");

    // Must be set before onConnectedToRoom, because sendOfferSdp drops offers unless the state is
    // CONNECTED.
    roomState = ConnectionState.CONNECTED;
    events.onConnectedToRoom(signalingParameters, streamName);
  }

  /**
   * The JSON is built only for the log line; the description is kept in offerSdp, which
   * sendLocalIceCandidate merges with the first candidate before posting.
   */
  @Override
  public void sendOfferSdp(final SessionDescription sdp) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (roomState != ConnectionState.CONNECTED) {
          return;
        }
        JSONObject json = new JSONObject();
        jsonPut(json, "sdp", sdp.description);
        jsonPut(json, "type", "offer");
        Log.d(TAG, "offer sdp: " + json.toString());
        offerSdp = sdp.description;
      }
    });
  }

  /**
   * In loopback mode nothing is stored; otherwise answerSdp keeps the description until
   * sendLocalIceCandidate adds a candidate and posts it.
   */
  @Override
  public void sendAnswerSdp(final SessionDescription sdp) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (connectionParameters.loopback) {
          Log.e(TAG, "Sending answer in loopback mode.");
          return;
        }

        JSONObject json = new JSONObject();
        jsonPut(json, "type", "answer");
        jsonPut(json, "sdp", sdp.description);
        Log.d(TAG, "send answer: " + json.toString());
        answerSdp = sdp.description;
      }
    });
  }
  // send answer new proto
  private void sendNewAnswerSdp(String sdp, int tryCount) {
    // Posts the player's answer with the session id from the start reply, then immediately starts
    // the keep-alive chain; parseStepAnswerOffer calls it again with a higher tryCount on failure.
    JSONObject json = new JSONObject();
    jsonPut(json, "action", "play");
    jsonPut(json, "sdp-type", "answer");
    jsonPut(json, "sdp", sdp);
    jsonPut(json, "session_id", idSession);
    jsonPut(json, "transaction", randomString(kTransactionSize));
    jsonPut(json, "ftype", 1);
    jsonPut(json, "data", true);
    Log.d(TAG, "send new sub answer: " + json.toString());
    String restUrl = "http://" + postUrl + ":" + port + "/" + appName + "/" + streamName;
    // Set before sending so the reply is passed to parseStepAnswerOffer and a failure is reported
    // as FEED_NO_EXIST.
    newStep = NewJanusStep.NEW_STEP_ANSWER;
    strLog.append(AppRTCUtils.getCurrentTime()).append(" Send answer to server. url:").append(restUrl).append(" retryNo:").append(tryCount).append("\n");
    sendPostJanusMessage(MessageType.MESSAGE, "POST", restUrl, tryCount, false, json.toString());
    // 发送保活消息
    sendNewKeepAlive(0);

  }

  /**
   * Posts the publisher's offer with authCode and roomId; the step becomes OFFER so a failed reply
   * is reported as FEED_EXIST.
   */
  private void sendNewOfferSdp(String sdp, int tryCount) {
    JSONObject json = new JSONObject();
    jsonPut(json, "action", "publish");
    jsonPut(json, "sdp-type", "offer");
    jsonPut(json, "sdp", sdp);
    jsonPut(json, "transaction", randomString(kTransactionSize));
    jsonPut(json, "ftype", 1);
    jsonPut(json, "data", true);
    jsonPut(json, "auth_code", authCode);
    jsonPut(json, "rtmp", false);
    // PUSH_AUDIO sends video false and audio true, PUSH_VIDEO sends video true and audio false,
    // PUSH_AUDIO_VIDEO sends both true; other modes omit video and send audio true.
    if (this.rtcMode == RTCMode.PUSH_AUDIO) {
      jsonPut(json, "video", false);
    } else if(this.rtcMode == RTCMode.PUSH_AUDIO_VIDEO || this.rtcMode == RTCMode.PUSH_VIDEO) {
      jsonPut(json, "video", true);
    }

    if (this.rtcMode == RTCMode.PUSH_VIDEO) {
      jsonPut(json, "audio", false);
    } else {
      jsonPut(json, "audio", true);
    }
    jsonPut(json, "room_id", roomId);

    Log.d(TAG, "send new sub answer: " + json.toString());
    String restUrl = "http://" + postUrl + ":" + port + "/" + appName + "/" + streamName;
    newStep = NewJanusStep.NEW_STEP_OFFER;
    strLog.append(AppRTCUtils.getCurrentTime()).append(" Send answer to server. url:").append(restUrl).append(" retryNo:").append(tryCount).append("\n");
    sendPostJanusMessage(MessageType.MESSAGE, "POST", restUrl, tryCount, false, json.toString());

  }

  /**
   * Each successful keep-alive reply makes parseKeepAliveMessage send the next one, so the chain
   * runs until the state is CLOSED or a reply fails.
   */
  private void sendNewKeepAlive(int tryCount) {
    if (roomState == ConnectionState.CLOSED) {
      return ;
    }
    StringBuilder msg = new StringBuilder();
    msg.append("http://").append(postUrl).append(":").append(port).append("/").append(appName).append("/").append(streamName);
    msg.append("?session_id=").append(String.valueOf(idSession));
    // rid is the current time in milliseconds, so each keep-alive URL differs from the last.
    Timestamp stamp = new Timestamp(System.currentTimeMillis());
    long rid = stamp.getTime();
    msg.append("&rid=").append(rid);

    sendPostJanusMessage(MessageType.MESSAGE, "GET", msg.toString(),tryCount, false, "");
    Log.d(TAG, "send keep alive: " + msg.toString() + ", retry:" + tryCount);
  }

  @Override
  public void sendLocalIceCandidate(final IceCandidate candidate) {
    // Once the player's answer has been posted the step is ANSWER and later candidates return here
    // without posting anything.
    if (newStep == NewJanusStep.NEW_STEP_ANSWER) {
      return;
    }
    handler.post(new Runnable() {
      @Override
      public void run() {
        StringBuilder sdp = new StringBuilder();
        boolean ok;
        // The first candidate that arrives after the local description is stored is merged into
        // it; getAnswerSdp or getOfferSdp returns false while that description is shorter than 10
        // characters.
        if (initiator == false) {
          ok = getAnswerSdp(answerSdp, candidate.sdp, sdp);
        } else {
          ok = getOfferSdp(offerSdp, candidate.sdp, sdp);
        }
        Log.d(TAG, "offer sdp: " + offerSdp);
        if (ok) {
          // The merged text replaces the stored description, so a retry from parseStepAnswerOffer
          // resends the version that contains the candidate.
          if (initiator == false && sendAnswer == false) {
            Logging.d(TAG, "sendLocalIceCandidate, " + candidate.toString());
            sendNewAnswerSdp(sdp.toString(), 0);
            answerSdp = sdp.toString();
            sendAnswer = true;
            // 发送游戏加速相关的参数值
            if (rtcMode == RTCMode.PLAY_GAME) {
               // For game sessions the player settings parsed from configuration are applied at
               // the moment the answer is sent.
               if (playerConfigValue != null && playerConfigValue.length() > 0) {
                 events.onSetConfigValue(playerConfigValue, rtcMode);
               }
            }
          } else if (initiator == true && sendAnswer == false) {
            Logging.d(TAG, "sendLocalIceCandidate, " + candidate.toString());
            sendNewOfferSdp(sdp.toString(), 0);
            offerSdp = sdp.toString();
            Log.d(TAG, "sdp: " + offerSdp);
            sendAnswer = true;
          }
        }
      }
    });
  }

  // 获取本端的offer sdp
  private boolean getOfferSdp(String offerSdp, String candidate, StringBuilder sdp) {
    // Inserts the candidate line plus an end-of-candidates line before m=video and m=application
    // sections; descriptions shorter than 10 characters yield false and nothing is sent.
    if (offerSdp != null && offerSdp.length() >= 10) {
      // For audio and video, lines go into the section before m=video, the section before
      // m=application and after the application section; without m=video nothing is appended, yet
      // true is returned.
      if (rtcMode.equals(RTCMode.PUSH_AUDIO_VIDEO)) {
        // 非媒体流加在m=application中，其他的加在m=video
        int v_index = offerSdp.indexOf("m=video");
        if (v_index != -1) {
          sdp.append(offerSdp.substring(0, v_index));
          sdp.append("a=").append(candidate).append("\r\n");
          sdp.append("a=end-of-candidates\r\n");
          String video = offerSdp.substring(v_index);
          int data_index = video.indexOf("m=application");
          if (data_index != -1) {
            sdp.append(video.substring(0, data_index));
            sdp.append("a=").append(candidate).append("\r\n");
            sdp.append("a=end-of-candidates\r\n");
            sdp.append(video.substring(data_index)).append("\r\n");
            sdp.append("a=").append(candidate).append("\r\n");
            sdp.append("a=end-of-candidates\r\n");
          } else {
            sdp.append(video);
          }
        }
      } else {
        // For other modes the candidate goes before and after an m=application section, or,
        // without one, at the end followed by end-of-candidates.
        int index = offerSdp.indexOf("m=application");
        if (index != -1) {
          sdp.append(offerSdp.substring(0, index));
          sdp.append("a=").append(candidate).append("\r\n");
          sdp.append("a=end-of-candidates\r\n");
          sdp.append(offerSdp.substring(index));
          sdp.append("a=").append(candidate).append("\r\n");
        } else {
          sdp.append(offerSdp);
          sdp.append("a=").append(candidate).append("\r\n");
          sdp.append("a=end-of-candidates\r\n");
        }
      }
    } else {
      return false;
    }
    return true;
  }

  // 获取本端的answer sdp
  private boolean getAnswerSdp(String answerSdp, String candidate, StringBuilder sdp) {
    // Same merge for the answer: with m=video, candidate lines close the section before it and, if
    // present, the video section before m=application; otherwise the application or whole
    // description is used.
    if (answerSdp != null && answerSdp.length() >= 10) {
      int index = answerSdp.indexOf("m=video");
      if (index == -1) {
        index = answerSdp.indexOf("m=application");
        if (index != -1) {
          sdp.append(answerSdp.substring(0, index));
          sdp.append("a=").append(candidate).append("\r\n");
          sdp.append("a=end-of-candidates\r\n");
          sdp.append(answerSdp.substring(index));
          sdp.append("a=").append(candidate).append("\r\n");
        } else {
          sdp.append(answerSdp);
          sdp.append("a=").append(candidate).append("\r\n");
          sdp.append("a=end-of-candidates\r\n");
        }
      } else {
        sdp.append(answerSdp.substring(0, index));
        sdp.append("a=").append(candidate).append("\r\n");
        sdp.append("a=end-of-candidates\r\n");
        String video = answerSdp.substring(index);
        int data_index = video.indexOf("m=application");
        if (data_index != -1) {
          sdp.append(video.substring(0, data_index));
          sdp.append("a=").append(candidate).append("\r\n");
          sdp.append("a=end-of-candidates\r\n");
          sdp.append(video.substring(data_index));
        } else {
          sdp.append(video);
        }
      }
    } else {
      return false;
    }
    return true;
  }

  // janus new message start
  public void sendNewSignalStart(int tryCount) {
    // Runs on the signaling thread; the request carries roomId but no session id, because the
    // reply is what supplies it.
    handler.post(new Runnable() {
      @Override
      public void run() {
        JSONObject json = new JSONObject();
        jsonPut(json, "action", "play");
        jsonPut(json, "room_id", roomId);
        jsonPut(json, "client_info", "qrtc_sub_");
        jsonPut(json, "transaction", randomString(kTransactionSize));
        jsonPut(json, "ftype", 1);
        jsonPut(json, "data", true);

        String restUrl = "http://" + postUrl + ":" + port + "/" + appName + "/" + streamName;
        sendPostJanusMessage(MessageType.MESSAGE, "POST", restUrl, tryCount, false, json.toString());
        newStep = NewJanusStep.NEW_STEP_START;
        Log.d(TAG, "NewSendStart: " + json.toString() + ", msg: " + restUrl);
        strLog.append(AppRTCUtils.getCurrentTime()).append(" Send signal start: ").append(json.toString()).append(", retryNo: ").append(tryCount).append("\n");
      }
    });
  }

  /**
   * CLOSED is set right after sending, so the stop reply, any keep-alive reply and later errors
   * are all ignored.
   */
  @Override
  public void sendStopToJanus() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        JSONObject json = new JSONObject();
        jsonPut(json, "action", "stop");
        jsonPut(json, "session_id", idSession);
        jsonPut(json, "transaction", randomString(kTransactionSize));
        String restUrl = "http://" + postUrl + ":" + port + "/" + appName + "/" + streamName;
        sendPostJanusMessage(MessageType.MESSAGE, "POST", restUrl, 0, false, json.toString());
        strLog.append(AppRTCUtils.getCurrentTime()).append(" Send janus stop: ").append(json.toString()).append("\n");
        roomState = ConnectionState.CLOSED;

        Logging.d(TAG, "send stop to janus: " + json.toString());
      }
    });
  }

  // Send Ice candidate removals to server.
  @Override
  public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates) {
    // The candidate list is only serialised; the sole effect is that, for an initiator in loopback
    // mode while CONNECTED, events learn of the removals.
    handler.post(new Runnable() {
      @Override
      public void run() {
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "remove-candidates");
        JSONArray jsonArray = new JSONArray();
        for (final IceCandidate candidate : candidates) {
          jsonArray.put(toJsonCandidate(candidate));
        }
        jsonPut(json, "candidates", jsonArray);
        if (initiator) {
          if (roomState != ConnectionState.CONNECTED) {
            return;
          }

          if (connectionParameters.loopback) {
            events.onRemoteIceCandidatesRemoved(candidates, streamName);
          }
        }
      }
    });
  }

  /**
   * Entry point for every completed HTTP request from sendPostJanusMessage; isGetConfig marks the
   * cloud configuration download.
   */
  public void onHttpMessage(String msg, String method, boolean isGetConfig) {
    parseNewSignalHttpResponse(msg, method, isGetConfig);
  }

  // janus new message parse start
  // parse keep alive response
  private boolean parseKeepAliveMessage(String msg) {
    // Status 200 resets the counter and sends the next keep-alive; code 458 reports FEED_NO_EXIST;
    // other codes retry; a reply without status, or non-200 without code, ends the chain silently.
    if (msg != null ) {
      try {
        JSONObject json = new JSONObject(msg);
        if (json.has("status")) {
          int status = json.getInt("status");
          if ( status == 200) {
            keepAliveRetry = 0;
            // 直接发送下一个保活
            sendNewKeepAlive(0);
          } else if (json.has("code")) {
            int code = json.getInt("code");
            if (code==458) {
              reportError("feed no exists", AsyncHttpURLConnection.SignalErrorType.FEED_NO_EXIST, 458);
            } else {
              // With maxKeepAliveRetry 2: counter 0 resends and becomes 1, counter 1 resends and
              // becomes 2, and the next failure reports KEEP_ALIVE_RES_ERROR with the server code.
              if (keepAliveRetry < maxKeepAliveRetry) {
                sendNewKeepAlive(keepAliveRetry);
                keepAliveRetry++;
              } else {
                reportError(" keep alive response error ", AsyncHttpURLConnection.SignalErrorType.KEEP_ALIVE_RES_ERROR, code);
              }
            }
          }
        }
      } catch (JSONException e) {
        Log.d(TAG, "parse keep alive response error: " + e.toString());
      }
    }

    // The result is always false; callers rely only on the side effects above.
    return false;
  }

  // parse step start message
  private boolean parseStepStartMessage(String msg) {
    // Handles the start reply: adopts the session id, retries or reports a failed status, starts
    // keep-alives on 200, and passes any offer to events; true only when an offer was delivered.
    try {
      JSONObject json = new JSONObject(msg);
      // Only the first session_id is taken, so a retried start cannot change the session used by
      // keep-alives.
      if (idSession == -1 && json.has("session_id")) {
        long temp = json.getLong("session_id");
        idSession = temp;
        Log.d(TAG, "session_id:" + idSession+",d:"+temp);
      }

      if (json.has("status")) {
        int status = json.getInt("status");
        if (status != 200) {
          // With maxPostRetryCount 1, the first failure (retry 0) resends start with tryCount 1,
          // and the second failure reports an error.
          if (retry >= maxPostRetryCount) {
            String errMsg;
            int errCode;
            // 400 maps to FEED_NO_EXIST with default code 10000, any other status to JANUS_ERROR
            // with 10001; a code field in the reply replaces either default.
            if (status == 400) {
              errCode = 10000;
              if(json.has("code")) {
                errCode = json.getInt("code");
              }
              if (json.has("reason")) {
                errMsg = "janus error " + json.getString("reason");
              } else {
                errMsg  = "janus error " + "feed is not exists";
              }
              reportError(errMsg, AsyncHttpURLConnection.SignalErrorType.FEED_NO_EXIST, errCode);
            } else {
              errCode = 10001;
              if(json.has("code")) {
                errCode = json.getInt("code");
              }
              if (json.has("reason")) {
                errMsg = "request janus error" + json.getString("reason");
              } else {
                errMsg  = "request janus error";
              }
              reportError(errMsg, AsyncHttpURLConnection.SignalErrorType.JANUS_ERROR, errCode);
            }
            return false;
          }
          retry += 1;
          sendNewSignalStart(retry);
        } else {
          retry = 0;
          sendNewKeepAlive(0);
        }
      }

      // An offer is processed even after a failed status above, as long as the reply contains sdp.
      if (json.has("sdp")) {
        final String sdp = json.getString("sdp");
        if (sdp != null) {
          SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), sdp);
          events.onRemoteDescription(sessionDescription, streamName);
          // 从sdp中解析服务器ip
          GetServerIp(sdp);
          // GetServerIp has already run, so the logged address is the one taken from the offer
          // when a udp candidate was found.
          strLog.append(AppRTCUtils.getCurrentTime()).append(" recv offer sdp success. ip: ").append(serverIp).append(", sdp: ").append(sessionDescription.description).append("\n");
          return true;
        }
      }

    } catch (JSONException e) {
      Log.d(TAG, "parse step start json error: "+e.toString());
      reportError("signal parse json error: " + e.toString(), AsyncHttpURLConnection.SignalErrorType.PARSE_RES_ERROR, 1006);
    }

    return false;
  }

  // parse answer or offer sdp
  private boolean parseStepAnswerOffer(String msg) {
    // Handles the reply to the answer or offer: 200 moves the step to STREAM, passes any answer to
    // events and resets retries; other statuses retry or report.
    try {
      JSONObject json = new JSONObject(msg);
      if (json.has("status")) {
        int status = json.getInt("status");
        if (status == 200) {
          // STREAM makes parseNewSignalHttpResponse ignore later POST replies, such as the one to
          // sendStopToJanus.
          newStep = NewJanusStep.NEW_STEP_STREAM;
          // get subscriber answer sdp
          if (json.has("sdp")) {
            String sdp = json.getString("sdp");
            if (sdp != null) {
              SessionDescription answer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), sdp);
              events.onRemoteDescription(answer, streamName);
              if (idSession == -1 && json.has("session_id")) {
                long temp = json.getLong("session_id");
                idSession = temp;
                Log.d(TAG, "session_id:" + idSession+",d:"+temp);
              }
              // 发送保活消息
              sendNewKeepAlive(0);
            }
          }
          retry = 0;
          return true;
        } else {
          // Uses the same retry counter and limit as the start step; the error type depends on
          // whether an answer or an offer was being sent.
          if (retry >= maxPostRetryCount) {
            String errMsg;
            int errCode = 10000;
            if (status == 400) {
              if (json.has("reason")) {
                errMsg = "janus error " + json.getString("reason");
              } else {
                if(newStep == NewJanusStep.NEW_STEP_ANSWER) {
                  errMsg = "janus error " + "feed not exists";
                } else {
                  errMsg = "janus error " + "feed exists";
                }
              }
              if (json.has("code")) {
                errCode = json.getInt("code");
              }
              if (newStep == NewJanusStep.NEW_STEP_ANSWER) {
                reportError(errMsg, AsyncHttpURLConnection.SignalErrorType.FEED_NO_EXIST, errCode);
              } else {
                reportError(errMsg, AsyncHttpURLConnection.SignalErrorType.FEED_EXIST, errCode);
              }
            } else {
              errCode = 10001;
              if(json.has("code")) {
                errCode = json.getInt("code");
              }
              if (json.has("reason")) {
                errMsg = "request janus error" + json.getString("reason");
              } else {
                errMsg  = "request janus error";
              }
              reportError(errMsg, AsyncHttpURLConnection.SignalErrorType.JANUS_ERROR, errCode);
            }
            return false;
          }
          retry += 1;
          // The resend uses the stored description, which by now includes the merged candidate.
          if (this.initiator == false) {
            sendNewAnswerSdp(answerSdp, retry);
          } else {
            sendNewOfferSdp(offerSdp, retry);
          }
        }
      }
    } catch (JSONException e) {
      reportError("signal parse json error: " + e.toString(), AsyncHttpURLConnection.SignalErrorType.PARSE_RES_ERROR, 1006);
      Log.d(TAG, "step answer error: "+e.toString());
    }
    return false;
  }

  // parse http new response
  private boolean parseNewSignalHttpResponse(String msg, String method, boolean isGetConfig) {
    // Routing order: closed state, configuration download, empty GET reply, other GET replies,
    // then POST replies by step.
    Log.d(TAG, "recv message: " + msg+ ", method: " + method);

    if (roomState == ConnectionState.CLOSED) {
      return false;
    }
    // 获取配置文件
    if (isGetConfig == true) {
      // The downloaded configuration is cached only when parsing accepts it; the method returns
      // true either way.
      if (parseReceiveConfigure(msg)) {
        // 解析成功 ,才把配置写配置文件
        IniFile.writerConfigFile(msg, pingbackPar.sdcard_path + configFilePath);
      }
      return true;
    }

    // Empty bodies and "OK" from GET requests, such as statistics reports, are ignored.
    if (method.equals("GET") && (msg.isEmpty() == true || msg.length() == 0 || msg.equals("OK") == true)){
      return false;
    }
    // Every other GET reply, whether from a keep-alive or a statistics request, is read as a
    // keep-alive reply.
    if (method.equals("GET") && newStep != NewJanusStep.NEW_STEP_CLOSE) {
       parseKeepAliveMessage(msg);
      return true;
    }
    if (newStep == NewJanusStep.NEW_STEP_START) {
       return parseStepStartMessage(msg);
    } else if (newStep == NewJanusStep.NEW_STEP_ANSWER || newStep == NewJanusStep.NEW_STEP_OFFER) {
       return parseStepAnswerOffer(msg);
    }
    return false;
  }

  /**
   * Takes the address from the first udp candidate in the SDP and uses it as both serverIp and
   * postUrl, redirecting later signaling requests to it.
   */
  private void GetServerIp(String sdp) {
    // first get candidate a = candidate
    if (sdp == null) {
      return;
    }
    // Example: for a=candidate:1 1 udp 2122260223 H 5000 typ host, the text after udp is cut at
    // its first and second spaces, leaving H.
    int start = sdp.indexOf("a=candidate");
    int end = sdp.indexOf("typ");
    if (start != -1 && end != -1) {
      end = end - 1;
      String candidate = sdp.substring(start, end);
      // ip must after udp
      int index = candidate.indexOf("udp");
      if (index != -1) {
        String ip = candidate.substring(index + 4);
        index = ip.indexOf(" ");
        if (index != -1) {
          ip = ip.substring(index + 1);
          int index_end = ip.indexOf(" ");
          if (index_end != -1) {
            ip = ip.substring(0, index_end);

            if (ip != null) {
              serverIp = ip;
              postUrl  = ip;
              Log.d(TAG, "serverIP: " + serverIp);
            }
          }
        }
      }
    }

  }
  // janus message parse end

  private void reportError(final String errorMessage, AsyncHttpURLConnection.SignalErrorType type, int code) {
    // Every error is logged and appended to strLog, but only the first error after connection
    // reaches events; the ERROR state blocks any later one.
    Log.e(TAG, errorMessage);
    strLog.append("Signal error, type: ").append(type).append(" code:").append(code).append(" msg:").append(errorMessage).append("\n");
    if (roomState == ConnectionState.CLOSED) {
      return;
    }

    handler.post(new Runnable() {
      @Override
      public void run() {
        // Checked again on the signaling thread because the state may have changed between posting
        // and running.
        if (roomState != ConnectionState.ERROR && roomState != ConnectionState.CLOSED) {
          roomState = ConnectionState.ERROR;
          int errType = type.getValue();
          events.onChannelError(errorMessage, errType, code, streamName);
        }
      }
    });
  }

  // --------------------------------------------------------------------
  // Helper functions.
  // Put a |key|->|value| mapping in |json|.
  private static void jsonPut(JSONObject json, String key, Object value) {
    // Turns the checked JSONException into an unchecked one, so callers need no try block.
    try {
      json.put(key, value);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Each request creates its own AsyncHttpURLConnection; the callbacks route replies through
   * onHttpMessage and decide which failures become errors.
   */
  private void sendPostJanusMessage(MessageType type, String method, String url, int tryCount, final boolean isGetConfigure, String message) {
    String logInfo = url;
    if (message != null) {
      logInfo  += ". Message: " + message;
    }
    Log.d(TAG, "send message: " + logInfo);
    AsyncHttpURLConnection asyncHttpConnection = new AsyncHttpURLConnection(method, url, message, tryCount, isGetConfigure, new AsyncHttpURLConnection.AsyncHttpEvents() {
      @Override
      public void onHttpError(String error, int code, AsyncHttpURLConnection.SignalErrorType type, String method, final String url, boolean isGetConfigure) {
        // Failures after close are dropped so a stopped session raises no errors.
        if (roomState == ConnectionState.CLOSED) {
          return;
        }
        // When the cloud configuration cannot be fetched, the cached copy under sdcard_path is
        // parsed instead.
        if (isGetConfigure) {
          // 读取本地配置文件
          configRead(pingbackPar.sdcard_path + configFilePath);
          return;
        }
        // 用户播放过程中出错，不能连接服务器
        strLog.append(AppRTCUtils.getCurrentTime()).append(" recv http error: ").append(error).append(", code:").append(code);
        Logging.d(TAG, "recv http error: " + code);
        // Every POST failure is reported; a GET failure is reported only for keep-alive URLs, so
        // failing statistics requests are just logged.
        if (method.equals("POST")) {
          reportError("http error: " + error ,type, code);
        } else if (method.equals("GET") && url.contains("?session_id=")) {
          reportError(error , type, code);
        }
      }

      @Override
      public void onHttpComplete(String response, String method, boolean isGetConfigure) {
        // Every request in this class uses MESSAGE, so every completed reply reaches
        // onHttpMessage.
        if (type == MessageType.MESSAGE) {
          onHttpMessage(response, method, isGetConfigure);
        }
      }
    });

    asyncHttpConnection.send();
  }

  /**
   * Keys label, id and candidate match those read back by toJavaCandidate.
   */
  private JSONObject toJsonCandidate(final IceCandidate candidate) {
    JSONObject json = new JSONObject();
    jsonPut(json, "label", candidate.sdpMLineIndex);
    jsonPut(json, "id", candidate.sdpMid);
    jsonPut(json, "candidate", candidate.sdp);
    return json;
  }

  IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
    return new IceCandidate(
        json.getString("id"), json.getInt("label"), json.getString("candidate"));
  }

  /**
   * Maps platform network names to codes: Wi-Fi 1, 2G/3G/4G 2, 5G 3, anything else -1; null or
   * empty keeps the previous value, initially "1".
   */
  public void setNetType(String netType) {
    if (netType != null && netType.isEmpty() == false) {
      if (netType.equals("NT_WIFI2_4G")) {
        this.netType = "1";
      } else if (netType.equals("NT_2G") || netType.equals("NT_3G") || netType.equals("NT_4G")) {
        this.netType = "2";
      } else if (netType.equals("NT_5G")) {
        this.netType = "3";
      } else {
        this.netType = "-1";
      }
    }
  }

  public void setVideoRate(String rate) {
    videoRate = rate;
  }

  // statistic and play fail
  @Override
  public void sendStartPingback(boolean isHard, int playstaus, int errorcode, long total, long freezing, long audioFreezing, long audioOnTime, int playAct) {
    // Status 0 marks the session as PLAY_SUCCESS; the hardware flag recorded here also chooses
    // lv_decd in later statistics URLs.
    if (playstaus == 0) {
      roomState = ConnectionState.PLAY_SUCCESS;
    }
    isHardCodec = isHard;
    String common = getPingbackCommon();
    StringBuilder builder = new StringBuilder();
    builder.append(common).append("&ct=rtcplaysta&").append("lv_sta=");
    builder.append(playstaus).append("&errorcode=").append(errorcode);
    try {
      // roomUrl is URL-encoded so its own query characters do not split the statistics query.
      String url = URLEncoder.encode(roomUrl, "UTF-8");
      builder.append("&lv_errurl=").append(url);
    } catch (UnsupportedEncodingException e) {
    }
    builder.append("&lv_pact=").append(playAct);
    builder.append("&lv_tot=").append(total);
    builder.append("&lv_fdt=").append(freezing);
    builder.append("&lv_fdl=").append(audioFreezing);
    builder.append("&lv_vidon=").append(audioOnTime);
    sendPostJanusMessage(MessageType.MESSAGE, "GET", builder.toString(), 0, false, "");
  }

  // send playing info
  @Override
  public void sendPlayingPingback(Integer[] redundancyArray, String distort, String audio, String video) {
    // Builds one playing report: interval and total time, decoder and network figures from
    // distort, redundancy counters, byte rates and render jank, then restarts the interval timer.
    Log.d(TAG, "get stats: " + distort);
    StringBuilder builder = new StringBuilder();
    builder.append(getPingbackCommon());
    builder.append("&ct=rtcplayflu");
    // get stats for pingback and send
    long freq =getMillSeconds(System.nanoTime() - timeFreq) / 1000;
    // Both are whole seconds: an interval of 30.5 s is 30500 ms and becomes 30; a non-positive
    // nanosecond difference gives 0.
    long total = getMillSeconds(System.nanoTime() - timeTotal) / 1000;
    builder.append("&lv_freq=").append(freq);
    builder.append("&lv_tlen=").append(total);
    // if not have distort
    if (distort != null) {
      try {
        // A JSONException stops reading the remaining keys, but keys already appended stay in the
        // report.
        JSONObject json = new JSONObject(distort);
        // decode rate
        if (isHardCodec == false) {
          // dtn statistics
          for(int i=0; i<5; i++){
            // With software decoding the decode timings come from distort; with hardware decoding
            // they come from AndroidVideoDecoder further down.
            String key = "dtn"+Integer.toString(i);
            if (json.has(key)) {
              builder.append("&").append(key).append("=");
              builder.append(json.getString(key));
            }
          }
          // dtt statistics
          for(int i=0; i<5; i++){
            String key = "dtt"+Integer.toString(i);
            if (json.has(key)) {
              builder.append("&").append(key).append("=");
              builder.append(json.getString(key));
            }
          }
        }

        //get netn, rttn, ecd error rate
        for(int i=0; i<5; i++){
          String key_1 = "netn"+Integer.toString(i);
          if (json.has(key_1)) {
            builder.append("&").append(key_1).append("=");
            builder.append(json.getString(key_1));
          }
          String key_4 = "rttn"+Integer.toString(i);
          if (json.has(key_4)) {
            builder.append("&").append(key_4).append("=");
            builder.append(json.getInt(key_4));
          }
          String key_5 = "ecdn"+Integer.toString(i);
          if (json.has(key_5)) {
            builder.append("&").append(key_5).append("=");
            builder.append(json.getString(key_5));
          }
        }

        // nett, rttt, ecdt error rate
        for(int i=0; i<5; i++){
          String key_1 = "nett"+Integer.toString(i);
          if (json.has(key_1)) {
            builder.append("&").append(key_1).append("=");
            builder.append(json.getString(key_1));
          }
          String key_4 = "rttt"+Integer.toString(i);
          if (json.has(key_4)) {
            builder.append("&").append(key_4).append("=");
            builder.append(json.getInt(key_4));
          }
          String key_5 = "ecdt"+Integer.toString(i);
          if (json.has(key_5)) {
            builder.append("&").append(key_5).append("=");
            builder.append(json.getString(key_5));
          }
        }

        // encn,enct error
        for(int i=0; i<6; i++){
          String key_2 = "encn"+Integer.toString(i);
          if (json.has(key_2)) {
            builder.append("&").append(key_2).append("=");
            builder.append(json.getString(key_2));
          }
          String key_3 = "enct"+Integer.toString(i);
          if (json.has(key_3)) {
            builder.append("&").append(key_3).append("=");
            builder.append(json.getString(key_3));
          }
        }

        // frame rate
        if (json.has("frate")) {
          int rate = json.getInt("frate");
          builder.append("&frate=").append(rate);
        }
        // gop size
        if (json.has("vgop")) {
          int gop = json.getInt("vgop");
          builder.append("&vgop=").append(gop);
        }
        // video bit rate
        if (json.has("vrate")) {
          int vrate = json.getInt("vrate");
          builder.append("&vrate=").append(vrate);
        }
        if (json.has("ptran")) {
          int ptran = json.getInt("ptran");
          builder.append("&ptran=").append(ptran);
        }

        // video drop rate
        if (json.has("vdrop")) {
          int vdrop = json.getInt("vdrop");
          builder.append("&vdrop=").append(vdrop);
        }

        // fec rate
        if (json.has("vfec")) {
          int vfec = json.getInt("vfec");
          builder.append("&vfec=").append(vfec);
        }

        // video max packet size
        if (json.has("mfs")) {
          int mfs = json.getInt("mfs");
          builder.append("&mfs=").append(mfs);
        }
      } catch (JSONException e) {
        Log.d(TAG, "Get net message error:" + e.toString());
      }

    } else {
      if (isHardCodec == false) {
        builder.append("&").append("dtn0=0&dtn1=0&dtn2=0&dtn3=0&dtn4=0");
        builder.append("&").append("dtt0=0&dtt1=0&dtt2=0&dtt3=0&dtt4=0");
      }
      builder.append("&").append("netn0=0&netn1=0&netn2=0&netn3=0&netn4=0");
      builder.append("&").append("nett0=0&nett1=0&nett2=0&nett3=0&nett4=0");
      builder.append("&").append("rttn0=0&rttn1=0&rttn2=0&rttn3=0&rttn4=0");
      builder.append("&").append("rttt0=0&rttt1=0&rttt2=0&rttt3=0&rttt4=0");
      builder.append("&").append("ecdn0=0&ecdn1=0&ecdn2=0&ecdn3=0&ecdn4=0");
      builder.append("&").append("ecdt0=0&ecdt1=0&ecdt2=0&ecdt3=0&ecdt4=0");
      builder.append("&").append("frate=0");
      builder.append("&").append("vgop=0");
      builder.append("&").append("vrate=0");
      builder.append("&").append("ptran=0");
      builder.append("&").append("vdrop=0");
      builder.append("&").append("vfec=0");
    }

    // get red info
    for (int i = 0; i < 5; i++) {
      // redundancyArray must hold at least 20 entries: indexes 0-4 redn, 5-9 redt, 10-14 totn,
      // 15-19 tott.
      builder.append("&").append("redn").append(i).append("=");
      builder.append(redundancyArray[i]);
      builder.append("&").append("redt").append(i).append("=");
      builder.append(redundancyArray[i + 5]);
      // get net info
      builder.append("&").append("totn").append(i).append("=");
      builder.append(redundancyArray[i + 10]);
      builder.append("&").append("tott").append(i).append("=");
      builder.append(redundancyArray[i + 15]);
    }
    // 硬解时，上传硬解的流量
    if (isHardCodec == true) {
      // The hardware decoder statistics must hold at least 10 entries: 0-4 dtn and 5-9 dtt.
      Integer [] dec = AndroidVideoDecoder.getHardDecodeStat();
      for (int i = 0; i < 5; i++) {
        builder.append("&dtn").append(i).append("=");
        builder.append(dec[i]);
      }

      for (int i = 0; i < 5; i++) {
        builder.append("&dtt").append(i).append("=");
        builder.append(dec[i+5]);
      }
    }

    // bit stream info
    if (audio != null && audio.length() != 0 && video != null && video.length() != 0) {
      try {
        // audio and video are cumulative byte counts as strings; subtracting the previous totals
        // gives bytes for this interval, and a parse failure drops this whole block.
        long audio_bytes =  Integer.valueOf(audio).intValue() - lastAudioBytes;
        long video_bytes = Integer.valueOf(video).intValue() - lastVideoBytes;

        // A zero interval is treated as 60 seconds, avoiding division by zero.
        if (freq == 0) {
          freq = 60;
        }
        // Bits per second: 750000 video bytes over 30 s give 750000 * 8 / 30 = 200000.
        long video_rate = video_bytes * 8 /freq;
        long audio_rate = audio_bytes * 8 /freq;

        builder.append("&").append("bflx1=0").append("&").append("bflx2=0");
        builder.append("&").append("bflx3=").append(video_bytes);
        builder.append("&").append("bflx4=").append(video_bytes);
        builder.append("&").append("kps1=0").append("&").append("kps2=0");
        builder.append("&").append("kps3=").append(video_rate);
        builder.append("&arate=").append(audio_rate);
      } catch (Exception e) {
      }
    } else {
      builder.append("&").append("bflx1=0").append("&").append("bflx2=0");
      builder.append("&").append("bflx3=0").append("&").append("bflx4=0");
      builder.append("&").append("kps1=0").append("&").append("kps2=0").append("&").append("kps3=0");
      builder.append("&arate=0");

      lastAudioBytes = 0;
      lastVideoBytes = 0;
    }

    hardRestartCount = 0;
    builder.append("&hdrc=").append(0);

    hardCodecDelay = 0;
    builder.append("&hdlen=").append(0L);

    // 获取视频卡顿和时间
    if (this.viewRenderer != null) {
      // Jank time is capped at the interval length in milliseconds: with freq 30 no more than
      // 30000 is sent.
      jankDuration = Math.min(freq * 1000, this.viewRenderer.getRenderJackDuration());
      jankCount = this.viewRenderer.getRenderJankCount();
      builder.append("&lv_ka=").append(jankCount).append("&lv_kalen=").append(jankDuration);

      int [] intervalArray = this.viewRenderer.getRenderInterval();
      for (int i = 0; i < 5; i++) {
        int interval = intervalArray[i];
        builder.append("&kan").append(i).append("=").append(interval);
      }
      int [] countArray = this.viewRenderer.getRenderIntervalCount();
      for (int i = 0; i < 5; i++) {
        int count = countArray[i];
        builder.append("&kat").append(i).append("=").append(count);
      }

      // Renderer counters are cleared after reading so each report covers one interval only.
      viewRenderer.jankClear();
      viewRenderer.RenderIntervalClean();
    }

    // The interval restarts before sending, so the next report measures from this one.
    timeFreq = System.nanoTime();
    sendPostJanusMessage(MessageType.MESSAGE, "GET", builder.toString(), 0, false,"");

  }

  /**
   * Stop report with the final error code, action and play time, using the common parameters
   * shared with the other reports.
   */
  @Override
  public void sendStopPingback(int errorCode, int playAction, long playTime) {
    String common = getPingbackCommon();
    StringBuilder builder = new StringBuilder();
    builder.append(common).append("&ct=rtcplaystp");
    builder.append("&lv_sta=").append(playAction);
    builder.append("&errorcode=").append(errorCode);
    builder.append("&lv_tlen=").append(playTime);
    sendPostJanusMessage(MessageType.MESSAGE, "GET", builder.toString(), 0, false, "");
  }

  /**
   * Builds the query prefix shared by start, playing and stop reports; the encoded device id is
   * appended straight after httpUrl, which ends with its parameter name.
   */
  private String getPingbackCommon() {
    String deviceId = "";
    String userId   = "";
    StringBuilder builder = new StringBuilder();
    // The SDK version is asked for once per client; a non-empty answer overwrites the static
    // SDK_DLL_VERSION for all clients.
    if (!isGetSdkVersion) {
      String sdkVersion = PeerConnectionClient.getSdkVersion();
      if (sdkVersion != null && sdkVersion.length() > 0) {
        SDK_DLL_VERSION = sdkVersion;
        Logging.d(TAG, "get sdk verison: " + sdkVersion);
      }
      isGetSdkVersion = true;
    }
    builder.append(httpUrl);

    try {
      deviceId = URLEncoder.encode(pingbackPar.device_id, "UTF-8");
      builder.append(deviceId);
      userId = URLEncoder.encode(pingbackPar.user_id, "UTF-8");
    } catch (UnsupportedEncodingException e) {
    }
    builder.append(pingbackCommon);
    builder.append(pingbackPar.app_version);
    builder.append("&pf=").append(pingbackPar.pf);
    Timestamp stamp = new Timestamp(System.currentTimeMillis());
    long time = stamp.getTime();
    builder.append("&stime=").append(time).append("&lv_ntp=").append(netType);
    builder.append("&lv_rate=").append(videoRate).append("&lv_sn=").append(streamName);
    builder.append("&lv_ver=").append(SDK_DLL_VERSION).append("&lv_pver=").append(
        RTCSDK_VERSION);
    builder.append("&lv_qyid=").append(deviceId);
    builder.append("&bussid=").append(gameID);
    builder.append("&usrid=").append(userId).append("&vipres=").append(pingbackPar.user_role);
    builder.append("&lv_app=").append(pingbackPar.sdk_user);
    builder.append("&sfu_index=").append(urlIndex);
    builder.append("&sv_mp=").append(serverMultiplexing);
    // lv_type is 24 for game play and 30 for every other mode.
    if (rtcMode.equals(RTCMode.PLAY_GAME)) {
      builder.append("&lv_type=").append(24);
    } else {
      builder.append("&lv_type=").append(30);
    }

    builder.append("&lv_decd=");
    if (isHardCodec == true) {
      builder.append(2);
    } else {
      builder.append(1);
    }

    try {
      String ip = URLEncoder.encode(serverIp, "UTF-8");
      builder.append("&lv_svrip=").append(ip);
    } catch (UnsupportedEncodingException e) {}

    builder.append("&lv_port=").append(port).append("&sfu_ex=").append(idSession);
    builder.append("&dyn_vrate=").append(dynamicRate);
    builder.append("&mb_tp=").append(model).append("&mb_os=").append(osVersion);
    builder.append("&clt_ip=").append(publicIp);
    builder.append("&lv_hd=").append(Build.HARDWARE);
    // Both strings are appended as they are, so they must already start with "&";
    // setGameServiceMessage builds its value that way.
    if(this.gameServiceMessage != null && this.gameServiceMessage.isEmpty() == false) {
      builder.append(this.gameServiceMessage);
    }
    if (this.retryValue != null && this.retryValue.isEmpty() == false) {
      builder.append(retryValue);
    }
    return builder.toString();
  }

  /**
   * Returns the accumulated signaling log followed by jank figures, and empties the shared log so
   * the next call starts fresh.
   */
  @Override
  public String getPingbackLog() {
    StringBuilder builder = new StringBuilder();
    // Above logSize characters only the newest logSize are kept and wrapped in marker lines.
    if (strLog.length() > logSize) {
      int start = strLog.length() - logSize;
      String subStr = strLog.substring(start, strLog.length());
      builder.append("xxxx Signal Log xxxx \n");
      builder.append(subStr);
      builder.append("xxxx End Signal Log xxxx\n");
    } else {
      builder.append(strLog);
    }
    strLog.setLength(0);
    builder.append(AppRTCUtils.getCurrentTime()).append(" jankCount: ").append(jankCount);
    builder.append(AppRTCUtils.getCurrentTime()).append(" jank duration: ").append(jankDuration);
    return builder.toString();
  }

  /**
   * Sums pushed samples between reports: three rtt values 30, 40 and 50 give pushRtt 120 and
   * pushValueCount 3, reported as rtt_pub 40; dyn_vrate keeps only its latest value.
   */
  @Override
  public void setPushValue(String value) {
    if (value == null || value.trim().length() == 0) {
        return;
    }
    try {
      JSONObject json = new JSONObject(value);
      if (json.has("frame_delay")) {
        frameDelay += json.getInt("frame_delay");
      }
      if (json.has("lost")) {
        frameLost  += json.getInt("lost");
      }
      if (json.has("rtt")) {
        pushRtt    += json.getInt("rtt");
        pushValueCount++;
      }
      if (json.has("dyn_vrate")) {
        dynamicRate = json.getInt("dyn_vrate");
      }
    } catch (JSONException e) {
      Logging.d(TAG, "json err: " + e.toString());
    }
  }

  /**
   * Starts a new accumulation period after each packets report; dynamicRate is kept because it is
   * a latest value, not a sum.
   */
  private void clearPushValue() {
      frameDelay = 0;
      frameLost  = 0;
      nackRate   = 0;
      pushRtt    = 0;
      pushValueCount = 0;
  }

  // 设置重试信息
  @Override
  public void setRetryValue(String retry) {
    retryValue = retry;
  }

  // 设置视频渲染
  @Override
  public void setRendererView(ViewRenderer renderer) {
    viewRenderer = renderer;
  }

  /**
   * Builds a stream statistics GET with averaged push values, packet-loss increments, receiver
   * figures from distort and bandwidth, then clears the push accumulators.
   */
  @Override
  public void setRTCPacketsValue(Map<String, String> item, String distort, String audio, String video, String audioPkt) {
    StringBuilder builder = new StringBuilder();
    builder.append("http://streamstats.example/streamdata/newstate?type=RtcClient");

    builder.append("&v=").append(SDK_DLL_VERSION).append("&stream_name=").append(streamName);
    builder.append("&room=").append(roomId);
    builder.append("&timestamp=").append(System.currentTimeMillis() / 1000);

    // Both averages divide by the number of rtt samples and are skipped when there were none.
    if (pushValueCount > 0) {
      builder.append("&frame_delay_pub=").append(frameDelay / pushValueCount);
      builder.append("&rtt_pub=").append(pushRtt / pushValueCount);
    }
    builder.append("&lost_pub=").append(frameLost);
    builder.append("&a_l_n=").append(audioPkt);
    builder.append("&a_l_s=").append("0");   // 没有音频接收数据，上传为0

    if (item.containsKey("packetsLost")) {
      String value = item.get("packetsLost");
      if (value != null && value.length() > 0) {
        int lost = Integer.parseInt(value);
        // packetsLost is cumulative: previous 120 and current 150 give 30; a drop to 10 gives 0
        // and 10 becomes the new baseline. The parse sits outside the try, so a non-numeric value
        // throws.
        int incr = lost - lastVideoLost;
        if (incr < 0) {
          incr = 0;
        }
        lastVideoLost = lost;
        builder.append("&v_l_n=").append(incr);
      }
    }

    try {
      // A null or malformed distort string ends this block, so later fields are missing, but the
      // report is still sent.
      JSONObject json = new JSONObject(distort);
      builder.append("&audio_jank_sub=").append("0");
      if (json.has("rtt")) {
        int rtt = json.getInt("rtt");
        builder.append("&rtt_sub=").append(rtt);
      }

      if (json.has("ptran")) {
        int trans = json.getInt("ptran");
        builder.append("&trans_delay=").append(trans);
        builder.append("&neteq_delay=").append("0");
      }

      if (json.has("frame_size")) {
        int size = json.getInt("frame_size");
        builder.append("&frame_size=").append(size);
      }
      if (json.has("frame_span")) {
        int span = json.getInt("frame_span");
        builder.append("&frame_span=").append(span);
      }
      if (json.has("frate")) {
        int fps = json.getInt("frate");
        builder.append("&fps=").append(fps);
      }
      if (json.has("vdrop")) {
        int drop = json.getInt("vdrop");
        builder.append("&v_drop=").append(drop);
      }
      if (json.has("vgop")) {
        int vgop = json.getInt("vgop");
        builder.append("&v_gop=").append(vgop);
      }
      builder.append("&jank_sub=").append(jankCount);
      builder.append("&jank_time_sub=").append(jankDuration);
      builder.append("&bigjank_sub=").append("0");
      builder.append("&ip_pt=").append(serverIp).append(":").append(port);
      long total = getMillSeconds(System.nanoTime() - timeTotal) / 1000;
      builder.append("&tlen=").append(total).append("&ntp=").append(netType);
      builder.append("&status=").append("0");

      long audio_bytes =  Integer.valueOf(audio).intValue() - lastAudioBytes;
      long video_bytes = Integer.valueOf(video).intValue() - lastVideoBytes;
      // Assumes a 60 s interval and yields kbit/s: 1500000 bytes * 8 / 60 / 1000 = 200.
      long video_rate = video_bytes * 8 /60 / 1000;
      long audio_rate = audio_bytes * 8 /60 / 1000;

      // Stores the current totals so the next interval, here or in sendPlayingPingback, counts
      // only new bytes.
      lastAudioBytes = Integer.valueOf(audio).intValue();
      lastVideoBytes = Integer.valueOf(video).intValue();
      builder.append("&bw_video=").append(video_rate).append("&bw_audio=").append(audio_rate);
    } catch (Exception e) {
      Logging.d(TAG, "exception error: " + e.toString());
    }

    sendPostJanusMessage(MessageType.MESSAGE, "GET", builder.toString(), 0, false,"");
    // 清空缓存的push value值
    clearPushValue();
  }

  /**
   * Push start report; total_tm is microseconds since construction, and the random rn value makes
   * each URL different.
   */
  @Override
  public void sendPushStart(int status) {
    StringBuilder builder = new StringBuilder("http://stats.example/qos?&t=11&p1=8_82_820&" +
        "ct=rtcpush&push_type=10&pf=2&aptp=10&&u=");
    try {
      builder.append(URLEncoder.encode(pingbackPar.device_id, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      Log.d(TAG, "url encode error. " + e.getMessage());
    }
    Random random = new Random();
    long ran = random.nextLong();
    builder.append("&rn=").append(ran).append("&lv_ver=").append(RTCSDK_VERSION);
    builder.append("&srv_addr=").append(serverIp);

    builder.append("&lv_ntp=").append(netType);
    builder.append("&sessionid=").append(idSession);

    long total = (System.nanoTime() - timeTotal) / 1000;
    builder.append("&total_tm=").append(total).append("&proto_typ=4").append("&retry=").append(retry);
    builder.append("&error=").append(status);
    sendPostJanusMessage(MessageType.MESSAGE, "GET", builder.toString(), retry, false,"");
  }

  @Override
  public void sendPushStop(int posi) {
    StringBuilder builder = new StringBuilder("http://stats.example/qos?&t=11&p1=8_82_820&" +
        "ct=rtcpush&push_type=11&pf=2&aptp=10&&u=");
    try {
      builder.append(URLEncoder.encode(pingbackPar.device_id, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      Log.d(TAG, "url encode error. " + e.getMessage());
    }
    Random random = new Random();
    long ran = random.nextLong();
    builder.append("&rn=").append(ran).append("&lv_ver=").append(RTCSDK_VERSION);
    builder.append("&srv_addr=").append(serverIp);  // 服务器ip
    // postUrl may by now hold the address taken from the server's SDP rather than the host from
    // roomUrl.
    builder.append("&strm_uri=").append(postUrl); // 流url地址
    builder.append("&lv_ntp=").append(netType);   // 网络类型
    builder.append("&proto_typ=4").append("&sessionid=").append(idSession);
    long total = (System.nanoTime() - timeTotal) / 1000;
    builder.append("&p_time=").append(total);
    builder.append("&err_pos=").append(posi);

    sendPostJanusMessage(MessageType.MESSAGE, "GET", builder.toString(), retry, false,"");
  }

  @Override
  public void setPublicIPAddress(String ip) {
    publicIp = ip;
  }

  /**
   * Turns selected game service fields into a query fragment: {"gs_id":"a","gs_port":9} gives
   * &gs_id=a&gs_port=9. A JSON error keeps the previous fragment, since assignment comes last.
   */
  @Override
  public void setGameServiceMessage(String message) {
    StringBuilder builder = new StringBuilder();
    try {
      JSONObject json = new JSONObject(message);
      if (json.has("gs_id")) {
        String id = json.getString("gs_id");
        builder.append("&gs_id=").append(id);
      }
      if(json.has("gs_ip")) {
        String ip = json.getString("gs_ip");
        builder.append("&gs_ip=").append(ip);
      }
      if (json.has("gs_port")) {
        int port = json.getInt("gs_port");
        builder.append("&gs_port=").append(port);
      }
      if (json.has("gs_num")) {
        int num = json.getInt("gs_num");
        builder.append("&gs_num=").append(num);
      }
      if (json.has("gs_fps")) {
        int fps = json.getInt("gs_fps");
        builder.append("&gs_fps=").append(fps);
      }
      gameServiceMessage = builder.toString();
      Log.d(TAG, "set gs message: " + message);
    } catch (JSONException e) {
      Logging.d(TAG, "parse game service message error: " + e.toString());
    }
  }

  // 请求cloudconfig
  private void requestCloudConfigure() {
    // Fetches the encrypted configuration, marked as a configuration request so the reply is
    // parsed and cached and a failure falls back to the cached file.
    String configUrl = cloudConfigFileUrl;
    String testUrl = getTestConfigUrl("debug", testConfigUrlKey);
    // The ini override is used only if longer than 10 characters and naming rtcconfig.json.
    if (testUrl != null && testUrl.length() > 10 && testUrl.indexOf("rtcconfig.json") != -1) {
      configUrl = testUrl;
      Logging.d(TAG, "test url: " + configUrl);
    }
    sendPostJanusMessage(MessageType.MESSAGE, "GET", configUrl, 0, true, "");
  }

  // 解析配置参数
  private boolean parseReceiveConfigure(String response) {
    // Decrypts and applies configuration; false means the response must not be cached, which
    // happens on null input, failed decryption or common.update equal to 0.
    if (response == null) {
      Logging.d(TAG, "config file data is null");
      return false;
    }
    // 配置进行解密
    String decrypt = AesUtil.decrypt2(response, keyDecrypt);
    if (decrypt == null) {
      return false;
    }
    try {
      JSONObject json = new JSONObject(decrypt);
      if (json.has("common")) {
        String value = json.getString("common");
        if (value == null) {
          return false;
        }
        JSONObject obj = new JSONObject(value);
        if (obj.has("update") && obj.getInt("update") == 0) {
          return false;
        }
      }
      // getString throws when player_control is absent; the catch at the end then returns true
      // with no setting applied.
      String player = json.getString("player_control");
      if (player == null || player.isEmpty()) {
        return true;
      }
      Logging.d(TAG, "playerValue: " + player);
      JSONObject json_player = new JSONObject(player);
      if (json_player.has("httpTimeout")) {
        int timeout = json_player.getInt("httpTimeout");
        AsyncHttpURLConnection.setPostTimeout(timeout);
      }
      if (json_player.has("httpReqCount")) {
        int count = json_player.getInt("httpReqCount");
        // Raises or lowers how many times start, answer and offer POSTs are retried.
        maxPostRetryCount = count;
      }
      if (json_player.has("retryCount")) {
        int repay_retry = json_player.getInt("retryCount");
        events.onSetConfigRetryCount(repay_retry);
      }
      // Takes effect only if a renderer was set before the configuration arrived.
      if(json_player.has("render_interval")) {
        int interval = json_player.getInt("render_interval");
        // 渲染间隔
        if (this.viewRenderer != null) {
          this.viewRenderer.setRenderJankInterval(interval);
        }
      }

      if (json_player.has("max_decode_time")) {
        json_player.getInt("max_decode_time");
      }

      // Both keys are needed; the resulting JSON waits in playerConfigValue until a game session
      // sends its answer.
      if (json_player.has("stashedFrames") && json_player.has("gopNumber")) {
        int stashFrames = json_player.getInt("stashedFrames");
        int gopNumber = json_player.getInt("gopNumber");
        // 同步player的配置
        if (this.events != null) {
          JSONObject values = new JSONObject();
          values.put("stash_frames", stashFrames);
          values.put("gop_number", gopNumber);
          if (json_player.has("decodeInterval")) {
            int decodeInterval = json_player.getInt("decodeInterval");
            values.put("frame_interval", decodeInterval);
          }
          this.playerConfigValue = values.toString();
        }
      }

      // 1. 解析特殊版本字段
      if (json_player.has("sp_ver")) {
        // Result 0 means the version rules already chose a decoder, 2 chooses by API level 23, and
        // 1 continues to the general rules below.
        int result = parseSpecialVersionConfig(json_player.getJSONObject("sp_ver"));
        if (result == 0 ) {
          return true;
        } else if (result == 2) {
          // 设置软硬解配置
          if (android.os.Build.VERSION.SDK_INT < 23) {
            events.onSetDecodeType(false); // 设置软解
          } else {
            events.onSetDecodeType(true); // 设置硬解
          }
          return true;
        }
      }

      // 2. 硬解开关是否打开
      if (json_player.has("hwDecode") && json_player.getInt("hwDecode") == 0) { // 硬解总开关不打开
        // Rules are checked in order and the first match decides: switch off, minimum API level,
        // global switch, chip and model lists, brand lists, then per-brand chips.
        events.onSetDecodeType(false); // 设置软解
        return true;
      }
      // 3. 判断系统版本是否符合
      if (json_player.has("sdkVersion")) {
        int version = json_player.getInt("sdkVersion");
        if (android.os.Build.VERSION.SDK_INT < version) {
          events.onSetDecodeType(false); // 设置软解
          return true;
        }
      }

      // 判断全局硬解是否打开
      if (json_player.has("allHw")) {
        // allHw 1 selects hardware for every device; if allHw is absent none of the later rules
        // are checked.
        int allHw = json_player.getInt("allHw");
        if (allHw == 1 ) { // 硬解全局打开，直接硬解
          events.onSetDecodeType(true); // 设置硬解
        } else { // 不是全局硬解打开，需要判断机型
          // 3. 判断hardware是否在chip_list中，true，则走软解
          if (json_player.has("chip_list")) {
            // A hardware string on this list selects software decoding before any brand rule can
            // select hardware.
            JSONArray chip_list = json_player.getJSONArray("chip_list");
            for(int i=0; i<chip_list.length(); i++) {
              String chip = chip_list.getString(i);
              String chipHardware = android.os.Build.HARDWARE;
              Logging.d(TAG, "chip_name: " + chip + ", hardware: " + chipHardware);
              if (chipHardware.equals(chip)) { // 在黑名单中，走软解
                events.onSetDecodeType(false); // 设置软解
                return true;
              }
            }
          }

          // 3-1. 判断机型是否在黑名单中
          if (json_player.has("model_list")) {
            JSONArray model_list = json_player.getJSONArray("model_list");
            for(int i=0; i<model_list.length(); i++) {
              String model = model_list.getString(i);
              if (android.os.Build.MODEL.equals(model)) {
                events.onSetDecodeType(false); // 设置软解
                return true;
              }
            }
          }

          // 4. 判断当前厂商是否在brands中，true，设置硬解，
          JSONArray brand_array = json_player.getJSONArray("brand");
          // brand is required here: getJSONArray throws if it is missing, and the catch leaves the
          // decoder choice untouched.
          for(int i=0; i<brand_array.length(); i++) {
            String brand = brand_array.getString(i);
            if (brand.equals(android.os.Build.BRAND)) {
              // 设置硬解
              events.onSetDecodeType(true);
              return true;
            }
          }
          // 4-1.判断当前厂商， 硬解，
          if (json_player.has("brand2")) {
            JSONArray exprerApp = json_player.getJSONArray("brand2");
            for(int i=0; i<exprerApp.length(); i++) {
              String pkgName = exprerApp.getString(i);
              if (pkgName.equals(android.os.Build.BRAND)) {
                // 设置硬解
                events.onSetDecodeType(true);
                return true;
              }
            }
          }

          // 厂商为华为或者荣耀，用chip判断
          String brand = android.os.Build.BRAND;
          // For the two brand names compared here, a per-brand chip list can select hardware; the
          // brand key must exist inside hw_brand or getJSONArray throws.
          if (brand.equals("HUAWEI") || brand.equals("HONOR")) {
            String chipHardware = Build.HARDWARE;
            if (json_player.has("hw_brand")) {
              JSONObject hwBrand = json_player.getJSONObject("hw_brand");
              JSONArray hwarray = hwBrand.getJSONArray(brand);
              for(int j=0; j<hwarray.length(); j++) {
                String chip = hwarray.getString(j);
                if (chipHardware.equals(chip)) { // 判断是否在列表里面
                  events.onSetDecodeType(true);  // 设置硬解
                  return true;
                }
              }
            }
            // 非hi/kirin芯片默认硬解
            if (!chipHardware.contains("hi") && !chipHardware.contains("kirin")) {
              // Hardware strings containing neither of the two substrings checked select hardware
              // decoding; otherwise no rule matched and the earlier decode choice stands.
              events.onSetDecodeType(true);  // 设置硬解
              return true;
            }
          }
        }
      }
    } catch (JSONException e) {
      Logging.d(TAG, "parse config error: " + e.toString());
    }
    // Reaching the end, even after a JSONException, still counts as accepted, so the response is
    // cached.
    return true;
  }

  // get special version,  return, 0, 是配置文件ver list里面的;1: 是需要恢复老页面;2: 走普通版本的匹配
  int parseSpecialVersionConfig(JSONObject version) throws JSONException {
    // Compares RTCSDK_VERSION with the listed versions: an exact ver_list match applies the hw
    // flag and returns 0; normal_ver entries are only examined when ver_list exists.
    if (version.has("ver_list")) {
      JSONArray list = version.getJSONArray("ver_list");
      for(int i=0; i<list.length(); i++) {
        String ver = list.getString(i);
        Logging.d(TAG, "special version: " + ver);
        if (ver != null && ver.equals(RTCSDK_VERSION)) {
          // hw is required once a version matches; a missing key throws JSONException up to
          // parseReceiveConfigure.
          int hw = version.getInt("hw");
          if ( hw == 0) {
            events.onSetDecodeType(false);
          } else {
            events.onSetDecodeType(true);
          }
          return 0;
        }
      }

     // 判断普通版本的匹配
      if (version.has("normal_ver")) {
        // A matching normal_ver entry can return 1 for use_old, or 0 after choosing software for a
        // listed chip or a too-low API level; otherwise 2 is returned.
        JSONArray lists = version.getJSONArray("normal_ver");
        for (int j=0; j<lists.length(); j++) {
          JSONObject item = lists.getJSONObject(j);
         if (item.has("version")) {
           String ver = item.getString("version");
           if (ver != null && ver.equals(RTCSDK_VERSION)) {
               // 判断是否需要恢复老页面
              if (item.has("use_old") && item.getInt("use_old") == 1) {
                 return 1;
              }

              // 以下是硬解配置
              if (item.has("chip_list")) {
                JSONArray chip_list = item.getJSONArray("chip_list");
                for(int m=0; m<chip_list.length(); m++) {
                  String chip = chip_list.getString(m);
                  String chipHardware = android.os.Build.HARDWARE;
                  if (chipHardware.equals(chip)) { // 在黑名单，走软解
                    events.onSetDecodeType(false); // 设置软解
                    return 0;
                  }
                }
              }

             // 判断系统
             if (item.has("sdk_ver")) {
               int ver_sdk = item.getInt("sdk_ver");
               if (android.os.Build.VERSION.SDK_INT < ver_sdk) {
                 events.onSetDecodeType(false); // 设置软解
                 return 0;
               }
             }
           }
         }
       }
      }
    }
    // 走普通版本的软硬解配置
    return 2;
  }

  // 生成本地配置文件，明文和加密各写一份
  private void configWrite() {
    // Assembles a full configuration object and writes it twice, as plain JSON and encrypted with
    // the same key parseReceiveConfigure decrypts with; only its player_control section is what
    // parseReceiveConfigure reads.
    try {
      // 1. 设置common参数
      JSONObject cfg = new JSONObject();
      JSONObject commonObj = new JSONObject();
      commonObj.put("v", "1.0.0.7");
      commonObj.put("version","1.2.2.3");
      commonObj.put("update", 1);
      cfg.put("common", commonObj.toString());

      JSONObject rtc = new JSONObject();
      rtc.put("httpTimeout", 5_000);
      rtc.put("httpReqCount", 1);
      rtc.put("retryCount", 3);
      rtc.put("hwDecode", 0);
      rtc.put("allHw", 0);
      rtc.put("sdkVersion", "28");
      JSONArray softs = new JSONArray();
      softs.put("Xiaomi");
      softs.put("HONOR");
      rtc.put("brand", softs);
      JSONArray hardwares = new JSONArray();
      hardwares.put("kirin980");
      hardwares.put("qcom");
      rtc.put("hardware", hardwares);
      rtc.put("render_interval", 120);
      cfg.put("rtc_player", rtc);

      JSONObject control = new JSONObject();
      control.put("httpTimeout", 5_000);  // ms
      control.put("httpReqCount", 1);   // 连接次数
      control.put("retryCount", 3);    // 重试次数
      control.put("render_interval", 120); // 渲染间隔
      control.put("stashedFrames", 200);  // 缓存帧数
      control.put("gopNumber", 2);      // gop 数
      control.put("decodeInterval", 33);  // 解码间隔
      // 2. 设置特殊版本号
      JSONArray vers = new JSONArray(); // 保存已经有的版本信息
      JSONObject sp_ver = new JSONObject();
      sp_ver.put("ver_list", vers);
      sp_ver.put("hw", 0); // 0: 软解
      control.put("sp_ver", sp_ver);

      control.put("hwDecode", 1);
      control.put("sdkVersion", "25");
      control.put("allHw", 0);
      // 全局软解参数配置
      JSONArray chip_list = new JSONArray();
      JSONArray model_list = new JSONArray();
      control.put("chip_list", chip_list);
      control.put("model_list", model_list);
      // 配置硬解的厂商
      JSONArray brands_hw = new JSONArray();
      brands_hw.put("Xiaomi");
      control.put("brand", brands_hw);
      JSONArray brand2 = new JSONArray();
      brand2.put("Xiaomi");
      brand2.put("vivo");
      brand2.put("OPPO");
      brand2.put("Redmi");
      brand2.put("OnePlus");
      brand2.put("samsung");
      control.put("brand2", brand2);
      // 华为配置的芯片厂商配置
      JSONObject brandConf = new JSONObject();
      JSONArray  chips     = new JSONArray();
      chips.put("kirin980");
      chips.put("kirin990");
      chips.put("kirin985");
      chips.put("hi3660");
      chips.put("kirin710");
      chips.put("kirin810");
      chips.put("kirin820");
      chips.put("kirin970");
      chips.put("kirin960");
      brandConf.put("HONOR", chips);
      brandConf.put("HUAWEI", chips);
      control.put("hw_brand", brandConf);
      cfg.put("player_control", control);

      Logging.d(TAG, "config: " + cfg.toString());
      String json = cfg.toString();

      // The plain and encrypted copies go to fixed external storage paths, not under sdcard_path.
      IniFile.writerConfigFile(json, "/sdcard/rtcconfig.txt");

      // 进行加密
      String encrypt = AesUtil.encrypt2(cfg.toString(), keyDecrypt);
      IniFile.writerConfigFile(encrypt, "/sdcard/rtcconfig.json");
    } catch (JSONException e) {
      Log.d(TAG, "encrypt error: " + e.toString());
    }

  }

  /**
   * True only if the file exists, decrypts, parses and has restart_codec above 0; every failure
   * yields false.
   */
  private boolean readCodecConfig(String fileName) {
    String file = IniFile.readConfigFile(fileName);
    Logging.d(TAG, "read config: " + file);
    if (file != null && file.isEmpty() == false) {
      // 对读取的内容解密
      String decrypt = AesUtil.decrypt2(file, keyDecrypt);
      Logging.d(TAG, "decrypt value: " + decrypt);
      if (decrypt == null) {
        return false;
      }
      try {
        JSONObject json = new JSONObject(decrypt);
        if (json.has("restart_codec") && json.getInt("restart_codec")> 0) {
          return true;
        }
      } catch (JSONException e) {
      }
    }
    return false;
  }

  /**
   * Parses the cached configuration, so decoder and retry settings still apply when the download
   * fails; a missing or empty file returns false.
   */
  private boolean configRead(String fileName) {
    String file = IniFile.readConfigFile(fileName);
    Logging.d(TAG, "read config: " + file);
    if (file != null && file.isEmpty() == false) {
      return parseReceiveConfigure(file);
    }
    return false;
  }

  /**
   * Non-positive differences return 0, so a timer not yet started never gives a negative duration.
   */
  private long getMillSeconds(long value) {
    if (value > 0) {
      return TimeUnit.NANOSECONDS.toMillis(value);
    }
    return 0;
  }

  // get codec mode from ini
  private int getCodecTypeFromIniFile(String path) {
    // A missing key reads as 100 and is turned into 0; an IOException also leaves 0, so both cases
    // fall back to fetching cloud configuration.
    if (path == null) {
      return 0;
    }
    int codec = 0;
    try {
      IniFile file = new IniFile(path);
      codec = file.getInt("debug", "decode_type", 100);
      Logging.d(TAG, "ini file decode type: " + codec);
      if (codec == 100) {
        return 0;
      }
    } catch (IOException e) {
      Log.e(TAG, "get codec from ini error: " + e.toString());
    }
    return codec;
  }

  /**
   * Reads a string from the ini file at iniPath; null arguments or an unreadable file give an
   * empty string, which requestCloudConfigure ignores.
   */
  private String getTestConfigUrl(String section, String key) {
    String url = "";
    IniFile file;
    if (section == null || key == null) {
      return url;
    }
    try {
      file = new IniFile(iniPath);
      url = file.getString(section, key, "");
    } catch (IOException e) {
      Log.e(TAG, "get test config url error: " + e.toString());
    }
    return url;
  }
}

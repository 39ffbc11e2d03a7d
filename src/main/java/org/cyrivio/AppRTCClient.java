/*
 * Declares the contract between the player and its signalling client. The player calls this
 * interface's methods to join or leave a room, relay its SDP and ICE candidates, and hand over
 * pingback, push and network data. The client answers through SignalingEvents.
 * RoomConnectionParameters goes in with connectToRoom, and SignalingParameters comes back with
 * onConnectedToRoom.
 */
package org.cyrivio;

import java.util.List;
import java.util.Map;

/** The signalling side of an RTC session: what the player asks of it, and what it tells the player. */
public interface AppRTCClient {

  /** The room a session joins, and the player's settings for it. */
  class RoomConnectionParameters {
    /**
     * Every field is final and set only by the constructor, so a value never changes after
     * construction.
     */
    public final String roomUrl;
    public final String roomId;
    public final boolean loopback;
    public final String urlParameters;
    public final String netType;
    public final String videoRate;
    public final String gameID;
    public final int serverMultiplexStatus;

    /**
     * Each argument is stored as given, with no checks, so any reference field may be null.
     */
    public RoomConnectionParameters(String roomUrl, String roomId, boolean loopback, String urlParameters,
                                    String netType, String videoRate, String gameID, int serverMultiplexStatus) {
      this.roomUrl = roomUrl;
      this.roomId = roomId;
      this.loopback = loopback;
      this.urlParameters = urlParameters;
      this.netType = netType;
      this.videoRate = videoRate;
      this.gameID = gameID;
      this.serverMultiplexStatus = serverMultiplexStatus;
    }
  }

  /** What the player needs to set up its peer connection once the room is joined. */
  class SignalingParameters {
    /**
     * Both lists are the caller's own objects, not copies, so later changes to them are seen by
     * every reader of these parameters.
     */
    public final List<PeerConnection.IceServer> iceServers;
    public final boolean initiator;
    public final String clientId;
    public final String wssUrl;
    public final String wssPostUrl;
    public final SessionDescription offerSdp;
    public final List<IceCandidate> iceCandidates;

    /**
     * The arguments come in the same order as the fields.
     */
    public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator, String clientId,
                               String wssUrl, String wssPostUrl, SessionDescription offerSdp,
                               List<IceCandidate> iceCandidates) {
      this.iceServers = iceServers;
      this.initiator = initiator;
      this.clientId = clientId;
      this.wssUrl = wssUrl;
      this.wssPostUrl = wssPostUrl;
      this.offerSdp = offerSdp;
      this.iceCandidates = iceCandidates;
    }
  }

  /** The player's side: the signalling client reports to it. */
  interface SignalingEvents {
    void onSetDecodeType(boolean hardDecode);

    void onConnectedToRoom(SignalingParameters params, String stream);

    void onRemoteDescription(SessionDescription sdp, String stream);

    void onRemoteIceCandidatesRemoved(IceCandidate[] candidates, String stream);

    void onChannelError(String description, int errorType, int code, String stream);

    void onSetConfigValue(String json, RTCMode mode);

    void onSetConfigRetryCount(int count);
  }

  void connectToRoom(RoomConnectionParameters connectionParameters);

  void disconnectFromRoom();

  void sendOfferSdp(SessionDescription sdp);

  void sendAnswerSdp(SessionDescription sdp);

  void sendLocalIceCandidate(IceCandidate candidate);

  void sendStopToJanus();

  /**
   * Removals come as an array, so several candidates can be dropped in one call.
   */
  void sendLocalIceCandidateRemovals(IceCandidate[] candidates);

  void sendStartPingback(boolean isHard, int playStatus, int errorCode, long total, long freezing,
                         long audioFreezing, long audioOnTime, int playAction);

  /**
   * The array is of boxed Integer, so its elements may be null.
   */
  void sendPlayingPingback(Integer[] redundancyArray, String distort, String audio, String video);

  void sendStopPingback(int errorCode, int playAction, long playTime);

  String getPingbackLog();

  void setPushValue(String value);

  void setRetryValue(String retry);

  void setRendererView(ViewRenderer renderer);

  void setRTCPacketsValue(Map<String, String> item, String distort, String audio, String video, String audioPkt);

  void sendPushStart(int status);

  void sendPushStop(int position);

  void setPublicIPAddress(String ip);

  void setGameServiceMessage(String message);
}

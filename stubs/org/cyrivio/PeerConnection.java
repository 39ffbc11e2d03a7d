// Stand-in for the media engine's peer connection (native, not part of this program): only the type
// of its ICE servers, which the signalling hands to the player (an empty list: the media server
// names its own address in its SDP).
package org.cyrivio;

public class PeerConnection {
  public static class IceServer {
  }
}

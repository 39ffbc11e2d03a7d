// Stand-in for the media engine's player (peer connection client over the native library, not part
// of this program): no native library is loaded, so it reports no SDK version and the signalling
// keeps its own.
package org.cyrivio;

public class PeerConnectionClient {
  public static String getSdkVersion() {
    return "";
  }
}

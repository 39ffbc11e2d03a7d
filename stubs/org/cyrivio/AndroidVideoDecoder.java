// Stand-in for the media engine's hardware video decoder (MediaCodec behind native code, not part of
// this program). It decodes nothing here: the five decode-time buckets and five counts stay zero.
package org.cyrivio;

public class AndroidVideoDecoder {
  public static Integer[] getHardDecodeStat() {
    Integer[] stat = new Integer[10];
    java.util.Arrays.fill(stat, 0);
    return stat;
  }
}

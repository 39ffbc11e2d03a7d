// Stand-in for the media engine's video renderer (a native surface renderer, not part of this
// program). It renders no frames here, so it counts no jank: its statistics stay zero.
package org.cyrivio;

public class ViewRenderer {
  public long getRenderJackDuration() {
    return 0;
  }

  public int getRenderJankCount() {
    return 0;
  }

  /** The jank time (ms) of each of the five frame-interval buckets. */
  public int[] getRenderInterval() {
    return new int[5];
  }

  /** The jank count of each of the five frame-interval buckets. */
  public int[] getRenderIntervalCount() {
    return new int[5];
  }

  public void jankClear() {
  }

  public void RenderIntervalClean() {
  }

  public void setRenderJankInterval(int interval) {
  }
}

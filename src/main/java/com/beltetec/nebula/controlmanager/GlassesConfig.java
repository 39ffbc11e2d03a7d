/*
 * Settings object made through its nested Builder: a flag for whether the SDK pauses and resumes
 * with activities, and a list of glasses type ids to refuse. The fields are final, and build()
 * copies the builder's current values into a new instance.
 */
package com.beltetec.nebula.controlmanager;

import com.beltetec.logcontrol.LogControl;

import java.util.List;

public class GlassesConfig {

  private final boolean autoPauseResume;
  private final List<Integer> notSupportDevices;

  public boolean isAutoPauseResume() {
    return autoPauseResume;
  }

  public List<Integer> getNotSupportDevices() {
    return notSupportDevices;
  }

  public GlassesConfig(Builder builder) {
    autoPauseResume = builder.autoPauseResume;
    // The list is stored by reference, not copied, and stays null unless notSupportDevices was
    // called; GlassesManager treats null as "no excluded types".
    notSupportDevices = builder.notSupportDevices;
  }

  public static class Builder {

    /**
     * Defaults to true, so activity pause and resume reach the SDK unless turned off.
     */
    private boolean autoPauseResume = true;
    private List<Integer> notSupportDevices;

    public Builder autoPauseResume(boolean result) {
      LogControl.d("result = " + result);
      autoPauseResume = result;
      return this;
    }

    public Builder notSupportDevices(List<Integer> notSupportDevices) {
      LogControl.d("notSupportDevices = " + notSupportDevices);
      this.notSupportDevices = notSupportDevices;
      return this;
    }

    public GlassesConfig build() {
      return new GlassesConfig(this);
    }
  }
}

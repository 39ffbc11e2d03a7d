/*
 * Declares a one-method callback that reports one of four glasses status values.
 */
package com.beltetec.mergeaar.callback;

public interface IGlassesStatus {

  enum Status {
    notSupportGlasses,
    disconnect,
    sdkSuccess,
    sdkFailed,
  }

  void onGlassesStatus(Status status);
}

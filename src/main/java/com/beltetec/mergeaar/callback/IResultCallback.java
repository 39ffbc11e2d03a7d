/*
 * A generic one-method callback that delivers a single result of type T.
 */
package com.beltetec.mergeaar.callback;

public interface IResultCallback<T> {

  void onResult(T result);
}

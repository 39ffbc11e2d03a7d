package com.iqiyi.hcim.listener;

/** Result of an asynchronous IM command: onNext or onError, then always onComplete. */
public interface BaseCallback<T> {

    void onNext(T result);

    void onError(Throwable e);

    void onComplete();
}

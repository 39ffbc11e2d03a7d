package com.velreren.qyui.util

/** Gets the result of a request, or the exception it ended with. */
interface RequestCallBack<V> {
    fun onResult(exception: Exception?, t: V?)
}

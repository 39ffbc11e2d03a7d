package com.velreren.qyui.util

/** Told of each change of the observed value. */
interface Observer<T> {
    fun onChange(t: T)
}

package com.velreren.qyui.res

/** The copy of a resource built into the app, used when nothing newer can be had. */
interface IResFallback {
    val version: ResVersion?
    fun fallback(): ByteArray?
}

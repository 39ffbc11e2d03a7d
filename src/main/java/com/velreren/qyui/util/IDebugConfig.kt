package com.velreren.qyui.util

/** The host's debug switch. */
interface IDebugConfig {
    fun isDebug(): Boolean
}

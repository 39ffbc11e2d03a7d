package com.velreren.qyui.util

/** The host's performance switches, read by group and key. */
interface IPerfConfig {
    fun deviceConfig(group: String, key: String, default: Boolean): Boolean
}

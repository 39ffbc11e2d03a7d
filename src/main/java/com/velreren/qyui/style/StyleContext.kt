/*
 * Exposes a process-wide debug switch through a replaceable IDebugConfig, which reports false
 * until debugConfig is reassigned.
 */
package com.velreren.qyui.style

import com.velreren.qyui.util.IDebugConfig

class StyleContext {
    companion object {
        var debugConfig: IDebugConfig = object : IDebugConfig {
            override fun isDebug(): Boolean {
                return false
            }
        }

        fun isDebug(): Boolean {
            return debugConfig.isDebug()
        }
    }
}

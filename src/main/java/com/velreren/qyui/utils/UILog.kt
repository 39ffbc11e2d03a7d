package com.velreren.qyui.utils

import android.util.Log
import com.velreren.qyui.context.UIContext

/**
 * The style system's log. Each message is its parts joined; a Throwable part adds its stack trace.
 * Debug and trace lines are written only in debug mode, errors always.
 */
object UILog {

    fun isDebug(): Boolean = UIContext.isDebug()

    fun xLog(tag: String, vararg msg: Any?) {
        if (isDebug()) Log.v(tag, join(msg))
    }

    fun d(tag: String, vararg msg: Any?) {
        if (isDebug()) Log.d(tag, join(msg))
    }

    fun e(tag: String, vararg msg: Any?) {
        Log.e(tag, join(msg), msg.firstOrNull { it is Throwable } as Throwable?)
    }

    private fun join(msg: Array<out Any?>) = msg.joinToString("")
}

package com.velreren.qyui.utils

import android.content.Context

object FileUtils {
    /** The bytes of a res/raw file. */
    fun readFromRawFile(context: Context, rawId: Int): ByteArray =
        context.resources.openRawResource(rawId).use { it.readBytes() }
}

package com.velreren.qyui.utils

object VersionUtils {
    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing or non-numeric
     * part counts as 0, so "0" is the lowest version and "1" equals "1.0".
     */
    fun compareVersion(a: String, b: String): Int {
        val x = a.split('.')
        val y = b.split('.')
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = (x.getOrNull(i)?.trim()?.toLongOrNull() ?: 0L).compareTo(y.getOrNull(i)?.trim()?.toLongOrNull() ?: 0L)
            if (c != 0) return c
        }
        return 0
    }
}

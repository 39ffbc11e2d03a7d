/*
 * Checks connectivity through ConnectivityManager; a null context or a missing service gives false
 * rather than throwing.
 */
package com.velreren.qyui.net.util

import android.content.Context
import android.net.ConnectivityManager

object NetWorkHelper {
    /** Whether the device has a connected network. */
    @JvmStatic
    fun isNetAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        // activeNetworkInfo is deprecated on newer Android; a null or disconnected network counts
        // as offline.
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }
}

package com.velreren.qyui.screen

import android.app.Application
import android.util.DisplayMetrics

/** The screen's metrics, which size units (dp, sp) are converted with. */
object ScreenUtils {
    private var metrics: DisplayMetrics? = null

    @JvmStatic
    fun init(application: Application) {
        metrics = application.resources.displayMetrics
    }

    /** Pixels per dp; 1 before init. */
    @JvmStatic
    fun getDensity(): Float = metrics?.density ?: 1f

    /** Pixels per sp; 1 before init. */
    @JvmStatic
    fun getScaledDensity(): Float = metrics?.scaledDensity ?: 1f
}

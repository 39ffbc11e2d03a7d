package com.velreren.qyui.style.theme

import android.content.Context
import com.velreren.qyui.context.UIContext
import com.velreren.qyui.res.AbsResRequest
import com.velreren.qyui.res.Res
import com.velreren.qyui.res.ResDownloaderManager
import com.velreren.qyui.res.ResVersion
import com.velreren.qyui.util.RequestCallBack
import java.io.File

/**
 * Loads themes: the newest of memory, built-in copy, disk (files/qyui) and server, parsed into a
 * Theme and put into ThemeCenter under the theme's name.
 */
object ThemeLoader {
    private val manager = ResDownloaderManager<Theme>()

    fun initTheme(context: Context, initialization: ThemeInitialization) {
        val fallback = initialization.fallback
        val res = Res<Theme>(fallback.name, ResVersion(initialization.version ?: fallback.version.version), initialization.url)
        res.resRequest = object : AbsResRequest<Theme>(File(context.filesDir, "qyui")) {}
        res.mFallback = fallback
        res.resParser = ResThemeParser()
        manager.request(res, object : RequestCallBack<Theme> {
            override fun onResult(exception: Exception?, t: Theme?) {
                if (t != null) {
                    ThemeCenter.putCache(res.id, t)
                    UIContext.updateTimeStamp()
                }
            }
        })
    }

    /** The loaded theme of that name, or null; with checkValid, only a valid one. */
    fun getCache(themeName: String, checkValid: Boolean): Theme? =
        manager.getCache(themeName)?.result?.takeIf { !checkValid || it.valid() }
}

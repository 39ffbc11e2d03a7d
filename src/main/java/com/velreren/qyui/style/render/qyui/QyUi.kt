/*
 * Provides per-theme styling entry points: each QyUi instance pairs one theme name with a lazily
 * loaded Theme and a ViewRenderManagerRetriever that hands out render managers for views,
 * fragments, activities and lifecycle owners. The companion keeps one shared instance for the
 * fallback theme plus a concurrent map of instances for every other theme key, each built under a
 * class-level lock. On creation, an instance takes its Theme from the pluggable theme cache and
 * reapplies any style name remembered for that theme. initialize should run before the first get,
 * because the default theme name is read from the stored initialization when an instance is
 * constructed.
 */
package com.velreren.qyui.style.render.qyui

import android.app.Application
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.velreren.qyui.context.UIContext
import com.velreren.qyui.screen.ScreenUtils
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.css.Color
import com.velreren.qyui.style.render.manager.AbsViewRenderManager
import com.velreren.qyui.style.render.manager.ViewRenderManagerRetriever
import com.velreren.qyui.style.theme.IStyleSetGetter
import com.velreren.qyui.style.theme.Theme
import com.velreren.qyui.style.theme.ThemeCenter
import com.velreren.qyui.style.theme.ThemeInitialization
import com.velreren.qyui.style.theme.ThemeLoader
import com.velreren.qyui.style.theme.ThemeStyleRecordCenter
import com.velreren.qyui.style.theme.icon.ThemeIconsManager
import com.velreren.qyui.style.theme.token.UniversalToken
import com.velreren.qyui.util.ICache
import com.velreren.qyui.util.IDebugConfig
import com.velreren.qyui.util.IDeviceConfig
import com.velreren.qyui.util.IPerfConfig
import com.velreren.qyui.utils.UILog
import java.util.concurrent.ConcurrentHashMap

/**
 * themeName is fixed at construction and used as the lookup key for the theme cache, the style
 * record and the lazy loader, so reassigning it later does not swap an already loaded theme.
 */
class QyUi private constructor(var themeName: String = defaultThemeName()) :
        IStyleSetGetter {

    /**
     * The retriever receives this instance, so every render manager it returns resolves styles
     * against this theme.
     */
    val viewRenderManagerRetriever = ViewRenderManagerRetriever(this)
    var theme: Theme? = null
        private set
        get() {
            // The field is filled by checkAndInitialize from the theme cache; if that gave null,
            // the first read falls back to ThemeLoader and keeps whatever it returns, so a null
            // result is retried on the next read.
            if (field == null) {
                field = ThemeLoader.getCache(themeName, true)
            }
            return field
        }

    override fun getStyleSet(name: String?): StyleSet? {
        return theme?.getStyleSet(name)
    }

    /**
     * With no inline map the lookup is by name only; otherwise the inline declarations and the
     * name are passed together to the theme.
     */
    override fun getStyleSet(name: String?, innerStyle: Map<String, String>?): StyleSet? {
        return if (innerStyle == null) {
            theme?.getStyleSet(name)
        } else {
            theme?.getStyleSet(innerStyle, name)
        }
    }

    companion object {
        const val TAG: String = "QyUi"
        @Volatile
        private var sQyUi: QyUi? = null
        private val QYUIS = ConcurrentHashMap<String, QyUi>()
        private var sThemeCenter: ICache<String, Theme?> = ThemeCenter
        private var sThemeStyleCenter: ICache<String, String?> = ThemeStyleRecordCenter()
        private var sInitialization: ThemeInitialization? = null
        /**
         * Evaluated each time an instance is built without a name: before initialize has stored a
         * ThemeInitialization with a fallback, this yields "base_layout".
         */
        private fun defaultThemeName() = sInitialization?.fallback?.name ?: "base_layout"

        @JvmStatic
        fun setThemeCenter(themeCenter: ICache<String, Theme?>) {
            // Replaces the cache consulted by checkAndInitialize; instances already created keep
            // the Theme they were given.
            sThemeCenter = themeCenter
        }

        @JvmStatic
        fun get(context: Context?): QyUi {
            // Double-checked locking: the volatile read skips the lock once the shared instance
            // exists, and the second check under the lock stops two threads from both building it.
            if (sQyUi == null) {
                synchronized(QyUi::class.java) {
                    if (sQyUi == null) {
                        checkAndInitialize(context)
                    }
                }
            }
            return sQyUi!!
        }

        @JvmStatic
        fun get(context: Context?, themeKey: String): QyUi {
            val defaultThemeName = sInitialization?.fallback?.name
            // Only an exact match with the fallback name routes to the shared instance; when no
            // initialization is stored, the fallback name is null and every key, including
            // "base_layout", gets its own map entry.
            return if (themeKey == defaultThemeName) {
                get(context)
            } else {
                var qyUi = QYUIS[themeKey]
                if (qyUi == null) {
                    synchronized(QyUi::class.java) {
                        // Re-reading the map inside the lock lets a thread that lost the race
                        // reuse the instance the winner stored.
                        qyUi = QYUIS[themeKey] ?: checkAndInitialize(context, themeKey)
                    }
                }
                qyUi!!
            }
        }

        private fun checkAndInitialize(context: Context?, themeKey: String): QyUi {
            val qyUi = QyUi(themeKey)
            // The theme getter runs on the next line, so a null from the cache triggers the
            // ThemeLoader fallback; if that is also null, or the theme has no style provider
            // manager, the non-null assertion throws and nothing is stored in the map.
            qyUi.theme = sThemeCenter.get(themeKey)
            sThemeStyleCenter.get(themeKey)?.let {
                qyUi.theme!!.styleProviderManager!!.setCurrentStyleProvider(it)
            }
            // Publishing happens only after the remembered style is applied, so other callers
            // never see an instance with the wrong current style.
            QYUIS[themeKey] = qyUi
            UILog.d(TAG, "checkAndInitialize set styleName:", sThemeStyleCenter.get(themeKey))
            return qyUi
        }

        private fun checkAndInitialize(context: Context?) {
            val qyUi = QyUi()
            qyUi.theme = sThemeCenter.get(qyUi.themeName)
            val styleName = sThemeStyleCenter.get(qyUi.themeName)
            styleName?.let {
                qyUi.theme!!.styleProviderManager!!.setCurrentStyleProvider(it)
            }
            sQyUi = qyUi
            UILog.d(
                    TAG,
                    "checkAndInitialize set styleName:",
                    sThemeStyleCenter.get(qyUi.themeName)
            )
        }

        @JvmStatic
        fun with(view: View): AbsViewRenderManager {
            // When the view's context is itself a lifecycle owner, such as an activity, the
            // manager is tied to that lifecycle; other contexts fall back to a view-scoped
            // manager.
            return if (view.context is LifecycleOwner) {
                with(view.context as LifecycleOwner, view.context)
            } else {
                get(view.context).viewRenderManagerRetriever.get(view)
            }
        }

        @JvmStatic
        fun with(fragment: Fragment): AbsViewRenderManager {
            return get(fragment.context).viewRenderManagerRetriever.get(fragment)
        }

        @JvmStatic
        fun with(fragmentActivity: FragmentActivity): AbsViewRenderManager {
            return get(fragmentActivity).viewRenderManagerRetriever.get(fragmentActivity)
        }

        @JvmStatic
        fun with(view: View, themeName: String): AbsViewRenderManager {
            return if (view.context is LifecycleOwner) {
                with(view.context as LifecycleOwner, view.context, themeName)
            } else {
                get(view.context, themeName).viewRenderManagerRetriever.get(view)
            }
        }

        @JvmStatic
        fun with(fragment: Fragment, themeName: String): AbsViewRenderManager {
            return get(fragment.context, themeName).viewRenderManagerRetriever.get(fragment)
        }

        @JvmStatic
        fun with(
                lifecycleOwner: LifecycleOwner,
                context: Context,
                themeName: String
        ): AbsViewRenderManager {
            // The instance is resolved with the application context from UIContext rather than the
            // passed context, which is only forwarded to the retriever.
            return get(UIContext.getContext(), themeName).viewRenderManagerRetriever.get(
                    lifecycleOwner,
                    context
            )
        }

        @JvmStatic
        fun with(lifecycleOwner: LifecycleOwner, context: Context): AbsViewRenderManager {
            return get(UIContext.getContext()).viewRenderManagerRetriever.get(
                    lifecycleOwner,
                    context
            )
        }

        @JvmStatic
        fun with(fragmentActivity: FragmentActivity, themeName: String): AbsViewRenderManager {
            return get(fragmentActivity, themeName).viewRenderManagerRetriever.get(fragmentActivity)
        }

        @JvmStatic
        fun with(context: Context, themeName: String): AbsViewRenderManager {
            return get(context, themeName).viewRenderManagerRetriever.get(context)
        }

        @JvmStatic
        fun with(context: Context): AbsViewRenderManager {
            return get(context).viewRenderManagerRetriever.get(context)
        }

        @JvmStatic
        fun getStyleSet(context: Context, themeName: String, styleSetName: String): StyleSet? {
            return get(context, themeName).theme?.getStyleSet(styleSetName)
        }

        @JvmStatic
        fun getStyleSet(context: Context, styleSetName: String): StyleSet? {
            return get(context).theme?.getStyleSet(styleSetName)
        }

        @JvmStatic
        fun getColor(context: Context, colorRef: String): Int {
            val style = get(context).theme?.styleProviderManager?.currentStyleProvider?.getStyle(colorRef)
            if (style is Color) {
                // The Color attribute is assumed to hold a numeric ARGB value; a non-number
                // attribute throws ClassCastException here.
                return (style.attribute as Number).toInt()
            }
            UILog.e(TAG, "cannot get color: ", colorRef, " form: ", get(context).theme)
            // A missing color yields 0, which equals fully transparent black, so callers cannot
            // tell a lookup miss from that color.
            return 0
        }

        @JvmStatic
        fun getThemeCurrentStyle(context: Context): String? {
            return sThemeStyleCenter.get(get(context).themeName)
        }

        @JvmStatic
        fun setThemeCurrentStyle(context: Context, styleName: String) {
            setThemeCurrentStyle(context, get(context).themeName, styleName)
        }

        @JvmStatic
        fun setThemeCurrentStyle(context: Context, themeKey: String, styleName: String) {
            // The style name is stored in three places: the global token state, the per-theme
            // style record (so instances created later reapply it), and the live style provider of
            // the current instance.
            UniversalToken.currentThemeName = styleName
            sThemeStyleCenter.putCache(get(context, themeKey).themeName, styleName)
            get(context, themeKey).theme?.styleProviderManager?.setCurrentStyleProvider(styleName)
            UILog.d(TAG, "set CurrentStyle:", styleName)
        }

        @JvmStatic
        fun getColor(context: Context, themeName: String, colorRef: String): Int {
            val style = get(context, themeName).theme?.styleProviderManager?.currentStyleProvider?.getStyle(colorRef)
            if (style is Color) {
                return (style.attribute as Number).toInt()
            }
            UILog.d(TAG, "cannot get color: ", colorRef, " form: ", get(context, themeName).theme)
            return 0
        }

        @JvmStatic
        fun getDNIcon(context: Context, key: String, isDarkMode: Boolean): String? {
            return ThemeIconsManager.getInstance().getDNIcon(key, isDarkMode)
        }

        @JvmStatic
        fun getCssTokenValue(context: Context, tokenRef: String, cssName: String): StyleSet? {
            // A leading "$" is added only when missing, so "primary" and "$primary" both look up
            // "$primary".
            val token = if (tokenRef.startsWith("\$")) tokenRef else "\$$tokenRef"
            // the css token holds "name:value"; only the value part is applied to cssName
            get(context)?.theme?.getCssToken<String>(token)?.split(":").let {
                // Example: a token "color:#fff" splits into two parts and gives the map {cssName:
                // "#fff"}; a value containing a second colon splits into three parts and falls
                // through to return null.
                if (it?.size == 2) {
                    val paramsMap = mutableMapOf<String, String>()
                    paramsMap[cssName] = it[1]
                    return get(context)?.theme?.getStyleSet(paramsMap, null)
                }
            }
            UILog.d(TAG, "cannot get css token: ", tokenRef, " form: ", get(context).theme)
            return null
        }

        @JvmStatic
        fun initialize(
                context: Context,
                debugConfig: IDebugConfig? = null,
                initialization: ThemeInitialization,
                perfConfig: IPerfConfig? = null,
                deviceConfig: IDeviceConfig? = null
        ) {
            // The application context is set only on the first call, while the screen utilities
            // are re-initialised on every call.
            if (UIContext.getContext() == null) {
                UIContext.init(context.applicationContext)
            }
            ScreenUtils.init(context.applicationContext as Application)
            debugConfig?.let {
                UIContext.setDebugConfig(it)
            }
            perfConfig?.let {
                UIContext.setPerfConfig(it)
            }
            deviceConfig?.let {
                UIContext.setDeviceConfig(it)
            }
            // The first initialization wins and fixes the fallback theme name for every later
            // instance, but ThemeLoader.initTheme still receives the argument passed on each call.
            if (sInitialization == null) {
                sInitialization = initialization
            }
            ThemeLoader.initTheme(context, initialization)
        }
    }
}

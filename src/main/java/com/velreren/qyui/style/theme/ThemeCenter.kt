/*
 * Registry of themes by name for the whole process. It uses its own ConcurrentHashMap unless
 * cacheInternal is set, in which case each operation goes to that cache instead. cacheInternal is
 * private and never assigned here, so every call reaches mThemes.
 */
package com.velreren.qyui.style.theme

import com.velreren.qyui.util.ICache
import java.util.concurrent.ConcurrentHashMap

/**
 * 主题中心
 */
object ThemeCenter : ICache<String, Theme> {
    /**
     * Starts with capacity 1 and grows as themes are added.
     */
    private val mThemes: ConcurrentHashMap<String, Theme> = ConcurrentHashMap<String, Theme>(1)
    private var cacheInternal: ICache<String, Theme>? = null

    override fun clear() {
        if (cacheInternal != null) {
            cacheInternal?.clear()
        } else {
            mThemes.clear()
        }
    }

    /**
     * Returns the theme previously stored under the key, or null.
     */
    override fun putCache(key: String, theme: Theme): Theme? {
        return if (cacheInternal != null) {
            cacheInternal!!.putCache(key, theme)
        } else {
            mThemes.put(key, theme)
        }
    }

    override fun removeCache(key: String): Theme? {
        return if (cacheInternal != null) {
            cacheInternal!!.removeCache(key)
        } else {
            mThemes.remove(key)
        }
    }

    /**
     * 根据主题名，返回主题
     */
    @Synchronized
    override fun get(key: String): Theme? {
        // Only get is synchronized on ThemeCenter; put, remove and clear rely on the concurrent
        // map alone.
        return if (cacheInternal != null) {
            cacheInternal!!.get(key)
        } else {
            mThemes.get(key)
        }
    }
}

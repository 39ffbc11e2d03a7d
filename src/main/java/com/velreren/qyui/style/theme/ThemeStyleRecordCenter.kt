/*
 * Keeps one skin name per theme name in a concurrent map.
 */
package com.velreren.qyui.style.theme

import com.velreren.qyui.util.ICache
import java.util.concurrent.ConcurrentHashMap

/** The skin chosen for each theme name; putting null forgets it. */
class ThemeStyleRecordCenter : ICache<String, String?> {
    private val records = ConcurrentHashMap<String, String>()

    override fun clear() = records.clear()

    /**
     * ConcurrentHashMap takes no null values, so a null skin removes the entry instead; either way
     * the previous skin, or null, is returned.
     */
    override fun putCache(key: String, v: String?): String? = if (v == null) records.remove(key) else records.put(key, v)

    override fun removeCache(key: String): String? = records.remove(key)

    override fun get(key: String): String? = records[key]
}

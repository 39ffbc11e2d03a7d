/*
 * Builds a named StyleProvider either eagerly from a JSON raw resource or from a map of style
 * strings wrapped in a StyleProviderContext. In the map path, lazyMode true defers parsing until
 * the context is visited, while false visits it at once. Both paths share one CssStyleParser.
 */
package com.velreren.qyui.style.parser

import android.content.Context
import com.velreren.qyui.style.provider.StyleProvider
import com.velreren.qyui.style.provider.StyleProviderContext
import com.velreren.qyui.utils.FileUtils
import com.velreren.qyui.utils.UILog
import org.json.JSONObject

class StyleProviderParser {
    var timestamp: Long = 0
    var lazyMode: Boolean = true
    private val styleParser = CssStyleParser()

    fun parser(context: Context, name: String, rawId: Int): StyleProvider? {
        val byteArray = FileUtils.readFromRawFile(context, rawId)
        val rawJSON = byteArray.toString(Charsets.UTF_8)
        val provider = StyleProvider(name)
        try {
            val json = JSONObject(rawJSON)
            val keys: Iterator<String> = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val attributeRawStr = json.optString(key)
                try {
                    //Format: attribute:value
                    if (attributeRawStr.contains(":")) {
                        // Each JSON value must read "attribute:value", so "color:#fff" gives
                        // ["color", "#fff"]; trailing empty pieces are dropped, so "color:" leaves
                        // a single piece.
                        val array = attributeRawStr.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // Values with extra colons, such as "url:a:b", split into three pieces and
                        // are skipped.
                        if (array.size == 2) {
                            val style = styleParser.parseAttribute(array[0], array[1])
                            if (style != null) {
                                provider.putStyle(key, style)
                            }
                        }
                    }
                } catch (e: CssStyleParser.CssParserException) {
                    UILog.e(TAG, e)
                }
            }
        } catch (e: Exception) {
            UILog.e(TAG, e)
            return null
        }

        UILog.d(TAG, provider)
        return provider
    }

    fun parser(name: String, styleMap: Map<String, String>): StyleProvider {
        val provider = StyleProvider(name)
        val context = StyleProviderContext(provider, styleParser, styleMap, timestamp)
        provider.styleProviderContext = context
        if (!lazyMode) {
            context.visit()
        }
        UILog.d(TAG, provider)
        return provider
    }

    companion object {
        private const val TAG: String = "StyleProviderParser"

    }
}

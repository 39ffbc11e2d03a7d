/*
 * Wraps one style set's raw name-to-value map together with the theme and parser that turn it into
 * styles. visit parses each non-null entry into styleSet once; an entry that fails is reported to
 * Clinic and the rest still run. On devices configured as low-memory, the raw map is cleared
 * afterwards.
 */
package com.velreren.qyui.style

import com.velreren.qyui.clinic.Clinic
import com.velreren.qyui.context.UIContext
import com.velreren.qyui.style.parser.CssStyleParser
import com.velreren.qyui.style.theme.Theme

import org.json.JSONObject

class StyleSetContext(
    val styleSet: StyleSet,
    val theme: Theme,
    private val styleSetJMap: MutableMap<String, *>,
    private val styleParser: CssStyleParser,
    val timeStamp: Long
) {

    public var hasVisitAll = false

    /**
     * Captured at construction, so it keeps the original count after visit clears the map.
     */
    val styleSetCount = styleSetJMap.size

    fun visit() {
        if (hasVisitAll) {
            return
        }
        for (entry in styleSetJMap.entries) {
            val key = entry.key
            val value = entry.value
            value?.let {
                try {
                    // A non-string value throws ClassCastException here and is handled like a
                    // parse failure.
                    styleParser.parseAttribute(theme, styleSet, key, value as String, styleSetJMap)
                } catch (e: Exception) {
                    Clinic.handle(TAG, e)
                }
            }
        }

        //低端机内存占用瘦身
        if(UIContext.getPerfConfig().deviceConfig("memory","low-device",false)){
            styleSetJMap.clear()
        }
        // Set only after the whole loop has run, so later calls return at once.
        hasVisitAll = true
    }

    fun getStyleSetJson(): String {
        // After a low-memory clear, this serialises an empty map.
        return JSONObject(styleSetJMap).toString()
    }

    fun getStyleSetMap(): Map<String, Any?> {
        return styleSetJMap
    }

    fun getStyleCount(): Int {
        return styleSetCount
    }

    companion object {
        private var TAG = "StyleSetContext"
    }

}

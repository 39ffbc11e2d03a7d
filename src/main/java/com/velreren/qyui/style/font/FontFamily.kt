/*
 * Loads a font from assets by family name and keeps each loaded Typeface in a lazily created map,
 * so later lookups skip loading the asset.
 */
package com.velreren.qyui.style.font

import android.content.Context
import android.graphics.Typeface
import com.velreren.qyui.context.UIContext
import com.velreren.qyui.utils.UILog
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object FontFamily {
    private const val TAG = "CardFontFamily"
    private var localType: ConcurrentHashMap<String, Typeface>? = null
    /**
     * 通过context和fontFamily取得对应的Typeface
     * @return 通过context和fontFamily取得的Typeface
     */
    fun getTypeFace(context: Context, fontFamily: String): Typeface? {
        try {
            var typeface = localType?.get(fontFamily)
            if (typeface == null) {
                // For family "roboto" this reads "fonts/roboto.ttf" from the app assets.
                typeface = Typeface.createFromAsset(context.assets, "fonts" + File.separator + fontFamily + ".ttf")
                if (typeface != null) {
                    if (localType == null) {
                        localType = ConcurrentHashMap()
                    }
                    localType?.put(fontFamily, typeface)
                }
            }
            return typeface
        } catch (e: Exception) {
            // In debug builds load failures propagate to the caller; otherwise they are logged and
            // null is returned.
            if (UIContext.isDebug) {
                throw e
            }
            UILog.e(TAG, e)
        }
        return null
    }
}

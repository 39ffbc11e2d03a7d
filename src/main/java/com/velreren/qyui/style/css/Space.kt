/*
 * Turns spacing text of one to four values into a Spacing and exposes its four sides. parse first
 * checks a static pool keyed by the raw text and only then calls parseCompletely. Only non-null
 * results are stored, so text that fails to parse is parsed again on every call.
 */
package com.velreren.qyui.style.css

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.unit.Sizing
import com.velreren.qyui.style.unit.Spacing
import com.velreren.qyui.utils.CollectionUtils
import com.velreren.qyui.utils.StringUtils
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

abstract class Space(name: String, cssValueText: String, styleProvider: IStyleProvider?) : AbsStyle<Spacing>(name, cssValueText, styleProvider), Serializable {
    override fun parse(cssValueText: String): Spacing? {
        var spacingRes = pool[cssValueText]
        if (spacingRes == null) {
            spacingRes = parseCompletely(mCssPropertyName, cssValueText)
            if (spacingRes != null) {
                pool.put(cssValueText, spacingRes)
            }
        }
        return spacingRes
    }

    val left: Int
        get() {
            return attribute.left
        }
    val right: Int
        get() {
            return attribute.right
        }
    val bottom: Int
        get() {
            return attribute.bottom
        }
    val top: Int
        get() {
            return attribute.top
        }

    protected fun parseCompletely(name: String, cssText: String): Spacing? {
        var spacing: Spacing? = null
        // Text that StringUtils.isEmpty accepts returns null before any splitting.
        if (StringUtils.isEmpty(cssText)) {
            return null
        }
        // Splits on single spaces and drops trailing empty tokens, so "4px " becomes one token. "
        // 4px" keeps a leading empty token and goes down the multi-value path.
        val splits: Array<String> = cssText.split(" ".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
        var sizing: Sizing
        if (!CollectionUtils.isNullOrEmpty(splits)) {
            if (splits.size == 1) {
                sizing = Sizing.Companion.obtain(splits[0])
                // An unsupported single value creates no Spacing, so the method returns null.
                if (sizing != Sizing.UNSUPPORT) {
                    // 单个值时四边取相同的值
                    spacing = Spacing()
                    spacing.setSizeRight(sizing)
                    // Each side copies the one set before it, so all four sides end up with the
                    // same Sizing taken from the single value.
                    spacing.setSizeLeft(spacing.sizeRight)
                    spacing.setSizeBottom(spacing.sizeLeft)
                    spacing.setSizeTop(spacing.sizeBottom)
                }
            } else {
                // i counts only non-empty tokens, which gives the order top, right, bottom, left.
                // Tokens after the fourth are ignored, and sides not reached keep whatever a new
                // Spacing holds. For example, "1px  2px" splits into "1px", "" and "2px" and
                // yields top 1px and right 2px.
                var i: Int = 0
                spacing = Spacing()
                for (split in splits) {
                    val trimmed = split.trim()
                    if (!StringUtils.isEmpty(trimmed)) {
                        sizing = Sizing.Companion.obtain(trimmed)
                        when (i) {
                            0 -> spacing.setSizeTop(sizing)
                            1 -> spacing.setSizeRight(sizing)
                            2 -> spacing.setSizeBottom(sizing)
                            3 -> spacing.setSizeLeft(sizing)
                        }
                        ++i
                    }
                }
            }
        }
        return spacing
    }

    companion object {
        /**
         * Shared by every Space subclass and keyed only by text, so equal text returns the same
         * Spacing whatever the property name.
         */
        private val pool: ConcurrentHashMap<String, Spacing> = ConcurrentHashMap<String, Spacing>(256)
    }
}

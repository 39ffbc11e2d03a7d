/*
 * Bundles the inputs of one style lookup (class name, inline style map, font size level and theme
 * name) and derives from them the string key under which Theme pools the resulting StyleSet. It
 * also carries a mutable side map for callers and an optional token provider override.
 */
package com.velreren.qyui.style.theme

import android.text.TextUtils
import com.velreren.qyui.style.font.CssFontSizeLevelManager.FontSizeLevel
import com.velreren.qyui.style.theme.token.IThemeTokenProvider

class StyleParseInfo(
    val cssClassName: String?, styleMap: Map<String, Any>?,
    var fondSizeLevel: FontSizeLevel = FontSizeLevel.LEVEL_0, var themeName: String?
) {
    /**
     * 样式MAP
     */
    val styleMap: Map<String, Any>? = styleMap

    /**
     * 外部存放数据工具
     */
    var dementorToolMap: MutableMap<String, Any> = LinkedHashMap()

    /**
     * 唯一Key
     */
    private var uniqueKey: String = ""

    /**
     * 自定义token
     */
    private var themeTokenProviderProxy: IThemeTokenProvider? = null

    /**
     * 获取唯一key
     */
    fun getUniqueKey(): String {
        // uniqueKey is only ever the initial empty string here, so the key is rebuilt from the
        // current fields on every call; because fondSizeLevel and themeName are var, changing them
        // changes the key.
        return if (TextUtils.isEmpty(uniqueKey))
            genUniqueKey(cssClassName, styleMap, fondSizeLevel, themeName)
        else
            uniqueKey
    }

    fun setThemeTokenProviderProxy(themeTokenProvider: IThemeTokenProvider?) {
        themeTokenProviderProxy = themeTokenProvider
    }

    fun getThemeTokenProviderProxy(): IThemeTokenProvider? {
        return themeTokenProviderProxy
    }

    /**
     * 是否为空参数
     */
    fun isEmpty(): Boolean {
        // Counts as empty only when both the inline map and the class name are missing or empty;
        // Theme.getStyleSet returns null for such input.
        return isInnerStyleEmpty() && isClassStyleEmpty()
    }

    fun isInnerStyleEmpty(): Boolean {
        return styleMap == null || styleMap == null || styleMap.isEmpty()
    }

    fun isClassStyleEmpty(): Boolean {
        return cssClassName == null || TextUtils.isEmpty(cssClassName)
    }

    companion object {
        // 生成唯一Key
        fun genUniqueKey(
            cssClassName: String?,
            styleMap: Map<String, Any>?,
            fondSizeLevel: FontSizeLevel,
            themeName: String?
        ): String {
            val sb = StringBuilder()
            // Example: class "title", a non-empty map whose hashCode is 42, theme "dark" and
            // LEVEL_0 give "title&42&dark&LEVEL_0"; with no class, map or theme the key is just
            // "&LEVEL_0".
            if (cssClassName != null && !TextUtils.isEmpty(cssClassName)) {
                sb.append(cssClassName)
            }
            if (styleMap != null && styleMap.isNotEmpty()) {
                // The map contributes only its hashCode, so maps with equal contents produce the
                // same key.
                sb.append("&").append(styleMap.hashCode())
            }
            if (themeName != null && !TextUtils.isEmpty(themeName)) {
                sb.append("&").append(themeName)
            }
            sb.append("&").append(fondSizeLevel.name)
            return sb.toString()
        }
    }
}

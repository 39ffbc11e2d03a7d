/*
 * Holds one CSS property as a name, its raw value text and a typed attribute parsed from that text
 * at construction. Literal text goes to the subclass's parse. Text starting with "$" is a
 * reference: it is resolved first as a universal theme token from the provider, and otherwise as
 * the attribute of another style the provider returns. As an observer of IStyleProvider, it swaps
 * in a new provider on change and re-resolves references. Two styles are equal when their names
 * and attributes match.
 */
package com.velreren.qyui.style

import android.text.TextUtils

import com.velreren.qyui.style.css.ICss
import com.velreren.qyui.style.font.CssFontSizeLevelManager
import com.velreren.qyui.style.provider.IStyleProvider
import com.velreren.qyui.style.theme.token.UniversalToken
import com.velreren.qyui.util.Observer

import java.io.Serializable

abstract class AbsStyle<T>(
    /**
     * 样式名称，可以是标准名称或自定义名称
     */
    var mCssPropertyName: String,
    /**
     * 样式值的字符串表示
     */
    private var mCssPropertyValueText: String,
    /**
     * 样式注册，通过库中的样式表(styleSet)或其它属性[Attribute]，可以引用[AbsStyle]定义
     */
    private var mStyleProvider: IStyleProvider?
) : ICss, Serializable, Observer<IStyleProvider> {

    var tag: Any? = null

    /**
     * refer [AbsStyle.parse] return the type of the css.[AbsStyle] is generic.
     */
    private var attributeInternal: T? = null

    /**
     * return the type of the css.[AbsStyle] is generic.
     */
    var attribute: T
        get() = if (attributeInternal != null) attributeInternal!! else throw NullPointerException()
        private set(value) {
            attributeInternal = value
        }

    private val fontSize = "font-size"

    /**
     * initStyle is open and runs from this initializer, before any subclass property initializers,
     * so an overriding initStyle or a parse implementation must not rely on subclass fields.
     */
    init {
        initStyle()
    }

    override fun getCssName(): String {
        return mCssPropertyName
    }

    /**
     * provider style change callback.
     * if the css value is a reference, it is parsed again with the new provider.
     */
    override fun onChange(t: IStyleProvider) {
        // The provider is replaced before parseRef runs, because the token lookup also reads
        // this.mStyleProvider's name, not only the passed provider.
        mStyleProvider = t
        // Literal values keep their parsed attribute, since only references depend on the
        // provider. If a reference no longer resolves, the attribute becomes null and valid turns
        // false.
        if (isRef(mCssPropertyValueText)) {
            attributeInternal = parseRef(mCssPropertyValueText, t)
        }
    }

    fun isRefCss(): Boolean {
        // Empty text counts as no reference.
        return if (TextUtils.isEmpty(mCssPropertyValueText)) false else isRef(mCssPropertyValueText)
    }

    /**
     * 提供默认解析过程，子类也可以自实现解析过程
     */
    open fun initStyle() {
        // Empty text leaves the attribute null, so valid returns false and reading attribute
        // throws.
        if (!TextUtils.isEmpty(mCssPropertyValueText)) {
            // Reference text is passed untrimmed with its "$" prefix, while literal text is
            // trimmed before parse.
            attributeInternal = if (isRef(mCssPropertyValueText)) {
                parseRef(mCssPropertyValueText)
            } else {
                parse(mCssPropertyValueText.trim())
            }
        }
    }

    open fun parseRef(valueName: String): T? {
        return parseRef(valueName, mStyleProvider)
    }

    /**
     * 注意：
     * 可能存在UniversalToken的值不存在的情况，此时fallback到从样式提供者查找引用的样式
     */
    open fun parseRef(valueName: String, styleProvider: IStyleProvider?): T? {
        var value: T? = null
        val iThemeTokenProvider = styleProvider?.getThemeTokenProvider()

        var token: String? = null
        // A theme token is looked up only when the provider offers a theme token provider, at the
        // current font level, as the style's cache entry is kept per font level.
        if (null != styleProvider && null != iThemeTokenProvider) {
            token = iThemeTokenProvider
                .getUniversalToken(UniversalToken.TokenInfo(null, valueName, CssFontSizeLevelManager.currentFontSizeLevel, this@AbsStyle.mStyleProvider?.name))

        }

        // A null or empty token falls back to the style the provider maps the same name to. That
        // style's attribute is cast to T unchecked, and reading it throws if the style has no
        // value. Without a provider the result is null.
        if (!token.isNullOrEmpty()) {
            value = parse(token)
        } else {
            val styleOfRef = getAbsStyleByRef(valueName)
            if (styleOfRef != null) {
                value = styleOfRef.attribute as T
            }
        }
        return value
    }

    open fun getAbsStyleByRef(refAttribute: String): AbsStyle<*>? {
        val styleProvider = mStyleProvider
        return if (styleProvider != null) {
            // The lookup uses the trimmed name with its "$" included.
            styleProvider.getStyle(refAttribute.trim())
        } else null
    }

    /**
     * 通用解析过程，不同类型的css由子类实现
     */
    protected abstract fun parse(cssValueText: String): T?

    private val exceptionLabel: String
        get() = "name:" + mCssPropertyName + " cannot get value:" + mCssPropertyValueText + " from provider:" + mStyleProvider

    open fun valid(): Boolean {
        // False when the text was empty or when neither parse nor reference resolution produced a
        // value.
        return attributeInternal != null
    }

    class StyleParserException : IllegalArgumentException {
        constructor(message: String) : super(message) {}
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // The exact runtime class must match, so styles of different subclasses are never equal,
        // even with the same name and value.
        if (o == null || javaClass != o.javaClass) return false
        val style = o as AbsStyle<T>
        // Reading attribute throws when either style has no value.
        return if (mCssPropertyName != style.mCssPropertyName) false else attribute == style.attribute
    }

    override fun hashCode(): Int {
        var result = mCssPropertyName.hashCode()
        // Like equals, this throws for a style whose attribute is null, so such styles cannot be
        // used as hash keys.
        result = 31 * result + attribute!!.hashCode()
        return result
    }

    override fun toString(): String {
        return ("AbsStyle{"
                + "name='" + mCssPropertyName + '\''
                + ", mAttribute=" + attributeInternal
                + ", mCssValueText='" + mCssPropertyValueText + '\''
                + '}')
    }

    companion object {
        private const val REF_PREFIX = "$"
        private const val TAG = "AbsStyle"
        /**
         * Only a leading "$" marks a reference.
         */
        fun isRef(cssValueText: String): Boolean {
            return cssValueText.startsWith(REF_PREFIX)
        }

        /**
         * 字符串中包含变量引用
         */
        fun isContainsRefChar(cssValueText: String): Boolean {
            // True when "$" appears anywhere. For example, "a$b" is not a reference but still
            // counts as containing one.
            return if (isRef(cssValueText)) {
                true
            } else cssValueText.contains(REF_PREFIX)
        }
    }
}

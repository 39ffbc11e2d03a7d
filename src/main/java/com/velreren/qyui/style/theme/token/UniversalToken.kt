/*
 * Resolves design-token values by name, choosing among variants keyed by theme, font level or
 * both. The token set lives in a per-instance Tokens wrapper: initBizTokens creates it, and either
 * addTokens overload extends it. getUniversalToken reads it, first rewriting each "|"-joined
 * variant key into a number that OR-s theme bits (16, 32) with level bits (1..4). It then tries
 * the combined, theme-only, level-only and default keys in that order. Missing theme and level
 * values fall back to the shared companion field currentThemeName and to
 * CssFontSizeLevelManager.currentFontSizeLevel.
 */
package com.velreren.qyui.style.theme.token

import android.text.TextUtils
import com.velreren.qyui.style.font.CssFontSizeLevelManager
import com.velreren.qyui.utils.UILog

/**
 * Token解析类
 *
 * - fontsize level key: d(LEVEL_0)、l(LEVEL_1)、xl(LEVEL_2)、xxl(LEVEL_3)
 * - 主题: light -> 16; dark -> 32 (bits apart from the font level's 1..4)
 * - key 中以 "|" 拼接的主题与字体级别, 会按位或合并为数字 key
 */
class UniversalToken {
    
    val TAG = "CssTokenManager"

    /**
     * Stays null until a non-empty map arrives, and every lookup returns null while it is null.
     */
    private var tokens: Tokens? = null

    companion object {
        const val DEFAULT_KEY = "d"
        const val LEVEL_1_KEY = "l"
        const val LEVEL_2_KEY = "xl"
        const val LEVEL_3_KEY = "xxl"

        /**
         * Shared by all instances and used as the default themeName of each new TokenInfo; a null
         * value makes lookups fall back to "light".
         */
        var currentThemeName:String? = null

        /**
         * LEVEL_0, null and any level not listed map to "d"; for example, LEVEL_2 gives "xl".
         */
        private fun fontSizeLevelToLevelKey(fontSizeLevel: CssFontSizeLevelManager.FontSizeLevel?): String {
            return when(fontSizeLevel) {
                CssFontSizeLevelManager.FontSizeLevel.LEVEL_1 -> {
                    LEVEL_1_KEY
                }
                CssFontSizeLevelManager.FontSizeLevel.LEVEL_2 -> {
                    LEVEL_2_KEY
                }
                CssFontSizeLevelManager.FontSizeLevel.LEVEL_3 -> {
                    LEVEL_3_KEY
                }
                else -> {
                    DEFAULT_KEY
                }
            }
        }

        /**
         * Values 1..4 stay below the theme bits 16 and 32, so OR-ing a level with a theme never
         * mixes their bits.
         */
        private fun fontSizeLevelToInt(fontSizeLevel: CssFontSizeLevelManager.FontSizeLevel?): Int {
            return when(fontSizeLevel) {
                CssFontSizeLevelManager.FontSizeLevel.LEVEL_1 -> {
                    2
                }
                CssFontSizeLevelManager.FontSizeLevel.LEVEL_2 -> {
                    3
                }
                CssFontSizeLevelManager.FontSizeLevel.LEVEL_3 -> {
                    4
                }
                else -> {
                    1
                }
            }
        }

        /**
         * Unknown strings map to 1, the same as "d", but tokenMapCombineKeyToInt only calls this
         * after isFontLevelString passes.
         */
        private fun fontSizeLevelKeyToInt(value: String?): Int {
            return when(value) {
                DEFAULT_KEY -> {
                    1
                }
                LEVEL_1_KEY -> {
                    2
                }
                LEVEL_2_KEY -> {
                    3
                }
                LEVEL_3_KEY -> {
                    4
                }
                else -> {
                    1
                }
            }
        }

        private fun isFontLevelString(str: String): Boolean {
            return when (str) {
                DEFAULT_KEY, LEVEL_1_KEY, LEVEL_2_KEY, LEVEL_3_KEY -> {
                    true
                }
                else -> {
                    false
                }
            }
        }
        
        private fun isThemeString(str: String): Boolean {
            return when (str) {
                "light", "dark" -> {
                    true
                }
                else -> {
                    false
                }
            }
        }

        /**
         * Any name other than "dark", including null, counts as light (16).
         */
        private fun themeNameToInt(themeName: String?): Int {
            return when (themeName) {
                "dark" -> {
                    32
                }
                else -> {
                    16
                }
            }
        }

        /**
         * A value counts as a token reference only if it is non-null and starts with "$".
         */
        fun isTokenValue(cssValue: String?): Boolean {
            return cssValue?.startsWith("$") ?: false
        }
    }


    data class Tokens(
            var tokenMap: MutableMap<String, Map<String, String>> /* MutableMap<tokenName, <主题|字体级别 key, value>> */
    )
    
    /**
     * The defaults are read once, at construction, so a later change to currentThemeName does not
     * affect an existing TokenInfo.
     */
    data class TokenInfo(
        var bizId: String?,
        var tokenName: String?,
        var fontSizeLevel: CssFontSizeLevelManager.FontSizeLevel? = CssFontSizeLevelManager.currentFontSizeLevel,
        var themeName:String? = currentThemeName,
    ) {
        val levelValueKey: String
            get() {
                return fontSizeLevelToLevelKey(this.fontSizeLevel)
            }
        
        val combineValueKey: String
            get() {
                val themeInt = themeNameToInt(this.themeName)
                val levelInt = fontSizeLevelToInt(this.fontSizeLevel)
                // Or-ing matches the keys built by tokenMapCombineKeyToInt, e.g. dark (32) with
                // LEVEL_3 (4) gives 32 or 4 = 36, and light (16) with LEVEL_0 (1) gives 17.
                val combineInt = themeInt or levelInt
                return combineInt.toString()
            }

        /**
         * Prints only bizId, which is what the error log in getUniversalToken shows.
         */
        override fun toString(): String {
            return "{bizId:$bizId,"
        }

    }
    

    /**
     * Returns null for an empty name, missing tokens, an empty map, an unknown name, no matching
     * key or any exception. It also writes LEVEL_0 and the current theme back into tokenInfo when
     * those fields are null or empty.
     */
    fun getUniversalToken(tokenInfo: TokenInfo): String? {
        try {
            if (TextUtils.isEmpty(tokenInfo.tokenName)) {
                UILog.d(TAG, "${tokenInfo.tokenName} is null")
                return null
            }
            if (tokenInfo.fontSizeLevel == null) {
                UILog.d(TAG, "fontSizeLevel is null, return LEVEL_0 token")
                tokenInfo.fontSizeLevel = CssFontSizeLevelManager.FontSizeLevel.LEVEL_0
            }
            if (TextUtils.isEmpty(tokenInfo.themeName)) {
                tokenInfo.themeName = currentThemeName ?: "light"
            }
            tokens?.apply {
                if(tokenMap.isNotEmpty()) {
                    // A token name that is not registered ends the lookup with null.
                    var valueMap =tokenMap[tokenInfo.tokenName] ?: return null

                    // The numeric-key map is rebuilt from the raw variant map on every call.
                    valueMap?.toMutableMap().apply {
                        val combineMap = this?.let { tokenMapCombineKeyToInt(it) }
                        // Example: LEVEL_3 with light and variants {"d":"12","xl":"14"}. Keys
                        // "20", "light" and "xxl" all miss, so the "xl" fallback returns "14";
                        // every other level falls back to "d".
                        val defaultMap = if (tokenInfo.fontSizeLevel == CssFontSizeLevelManager.FontSizeLevel.LEVEL_3) {
                            fontSizeLevelToLevelKey(CssFontSizeLevelManager.FontSizeLevel.LEVEL_2)
                        } else {
                            fontSizeLevelToLevelKey(CssFontSizeLevelManager.FontSizeLevel.LEVEL_0)
                        }
                        // 优先使用组合过 fontsize 和 theme 的 value
                        return combineMap?.get(tokenInfo.combineValueKey)
                        // 备选使用 theme 的 value
                        ?: combineMap?.get( tokenInfo.themeName)
                        // 其次使用纯 fontsize 的 value
                        ?: combineMap?.get(tokenInfo.levelValueKey)
                        // 兜底 default 的 value (LEVEL_3 时使用 xl)
                        ?: combineMap?.get(defaultMap)
                    } ?: return null
                }else{
                    return null
                }
            }
        } catch (e: Exception) {
            UILog.e(TAG, "get $tokenInfo error:${e.message}")
            return null
        }
        // Reached only when tokens is null, because every path inside apply returns.
        return null
    }

    /**
     * 统一Token初始化
     */
    fun initBizTokens(tokenMap: Map<String, Map<String, String>>?) {
        // A null or empty map is ignored and keeps the current set; a non-empty map replaces the
        // whole set.
        if (!tokenMap.isNullOrEmpty()) {
            tokens = Tokens(
                tokenMap = tokenMap.toMutableMap()
            )
        }
    }

    /**
     * 统一Token批量添加
     */
    fun addTokens(tokenMap: Map<String, Map<String, String>>?) {
        if (tokenMap == null) return
        // When tokens is null, an empty map goes through initBizTokens and leaves tokens null.
        if (tokens == null) {
            initBizTokens(tokenMap)
        } else {
            tokens?.apply {
                // A token name that is already present gets its whole variant map replaced, not
                // merged key by key.
                this.tokenMap.putAll(tokenMap)
            }
        }
    }

    /**
     * 统一Token单个添加
     */
    fun addTokens(tokenName: String?, tokenValue: Map<String, String>?) {
        if (tokenName==null || TextUtils.isEmpty(tokenName)) {
            return
        }
        if( tokenValue==null ){
            return
        }
        if (tokens == null) {
            initBizTokens(mapOf(tokenName to tokenValue))
        } else {
            tokens?.apply {
                // Overwrites any existing variant map for this name in the same way.
                this.tokenMap[tokenName] = tokenValue
            }
        }
    }

    /**
     * Keys without "|" pass through unchanged. If two keys reduce to the same number, such as
     * "dark|xxl" and "xxl|dark" (both "36"), toMap keeps the one that comes later in iteration
     * order.
     */
    fun tokenMapCombineKeyToInt(token: Map<String, String>): Map<String, String> {
        return token.keys.mapNotNull {
            if (it.contains("|")) {
                var tokenKey:Int = 0
                for (key in it.split("|")) {
                    if (isThemeString(key)) {
                        tokenKey = tokenKey or themeNameToInt(key)
                    } else if (isFontLevelString(key)) {
                        tokenKey = tokenKey or fontSizeLevelKeyToInt(key)
                    }
                }
                // tokenKey stays 0 only when no part of the key is a known theme or level.
                if (tokenKey != 0) {
                        // A "|" key becomes its or-ed number, so "dark|xxl" is stored as "36";
                        // parts that are neither a theme nor a level are ignored.
                        token[it]?.run { tokenKey.toString() to this }?.run { return@mapNotNull  this }
                        ?: run { return@mapNotNull  null }
                } else {
                    // A "|" key with no recognised parts, such as "a|b", is kept under its raw
                    // text.
                    token[it]?.run { it to this }?.run { return@mapNotNull  this }
                        ?: run { return@mapNotNull  null }
                }
            } else {
                token[it]?.run { it to this }?.run { return@mapNotNull  this }
                    ?: run { return@mapNotNull  null }
            }
        }.toMap()
    }
}

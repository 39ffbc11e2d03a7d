/*
 * Holds one process-wide fetcher that reports the current font size level, and defines the ordered
 * levels whose suffixes name theme variants.
 */
package com.velreren.qyui.style.font

object CssFontSizeLevelManager {
    interface IFontSizeLevelFetcher {
        fun getCurrentFontSizeLevel(): FontSizeLevel?
    }

    private var mFetcher: IFontSizeLevelFetcher? = null

    /**
     * Falls back to [FontSizeLevel.LEVEL_0] when no fetcher is registered or it reports no level.
     */
    val currentFontSizeLevel: FontSizeLevel
        get() = mFetcher?.getCurrentFontSizeLevel() ?: FontSizeLevel.LEVEL_0

    fun registerFontSizeLevelListener(fetcher: IFontSizeLevelFetcher) {
        // Replaces any earlier fetcher; only the last one registered is consulted.
        mFetcher = fetcher
    }

    /**
     * Each level links to the next smaller one, so LEVEL_3 chains to LEVEL_2, LEVEL_1, then
     * LEVEL_0, whose link is null.
     */
    enum class FontSizeLevel(val suffixName: String, val lowFontSizeLevel: FontSizeLevel?) {
        LEVEL_0("", null),
        LEVEL_1("_l", LEVEL_0),
        LEVEL_2("_xl", LEVEL_1),
        LEVEL_3("_xxl", LEVEL_2);
    }
}

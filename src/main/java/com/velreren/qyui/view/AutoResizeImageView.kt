package com.velreren.qyui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * An image view that asks for its image at the size it shows it: showDeed, the longer side in
 * pixels (-1: keep the image's own size). uriString is the image it shows at that size.
 */
open class AutoResizeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : QyUiImageView(context, attrs) {

    var showDeed: Int = 0

    var uriString: String? = null

    /** Forgets the image shown, so the next one is asked for at the current showDeed. */
    fun clearUriString() {
        uriString = null
    }

    companion object {
        /** The longer of the two layout sizes; 0 when neither is a pixel size. */
        @JvmStatic
        fun getDefaultShowDeed(view: View, width: Int, height: Int): Int = maxOf(width, height, 0)
    }
}

/*
 * A horizontal LinearLayout that builds an icon view and a text view in code and adds them in that
 * order.
 */
package com.velreren.qyui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** An icon followed by a text, in a row. */
open class CombinedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Typed as ImageView but built as an AutoResizeImageView, so code that needs showDeed must
     * cast.
     */
    val iconView: ImageView = AutoResizeImageView(context)
    val textView: TextView = TextView(context)

    val isTextVisible: Boolean
        get() = textView.visibility == View.VISIBLE

    val isIconViewVisible: Boolean
        get() = iconView.visibility == View.VISIBLE

    init {
        orientation = HORIZONTAL
        addView(iconView)
        addView(textView)
    }
}

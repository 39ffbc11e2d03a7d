package com.velreren.qyui.style.render

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView

/** Renders the text styles too: color, font size, style and weight, lines and text alignment. */
open class TextViewStyleSetRender<V : TextView> : ViewStyleSetRender<V>() {

    /** When set, only the text styles are rendered; layout and background stay the owner's. */
    var renderTextStyleSetOnly = false

    override fun render(view: V, params: RenderParams) {
        if (renderTextStyleSetOnly) onRenderStyleSet(view, params) else super.render(view, params)
    }

    override fun onRenderStyleSet(v: V, params: RenderParams) {
        super.onRenderStyleSet(v, params)
        val styleSet = params.styleSet
        styleSet.color?.let { v.setTextColor(it.attribute) }
        styleSet.fontSize?.let { v.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.getSize()) }
        if (styleSet.fontStyle != null || styleSet.fontWeight != null) {
            v.setTypeface(v.typeface, (styleSet.fontStyle?.attribute ?: Typeface.NORMAL) or (styleSet.fontWeight?.attribute ?: Typeface.NORMAL))
        }
        styleSet.textMaxLines?.let { v.maxLines = it.attribute }
        styleSet.textLines?.let { v.setLines(it.attribute) }
        styleSet.textAlign?.let { v.gravity = gravityOf(it.attribute) }
    }
}

package com.velreren.qyui.style.render

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.facebook.drawee.view.SimpleDraweeView
import com.velreren.qyui.style.StyleSet

/** Builds a view's background from its style set: color or gradient, corner radii and border. */
class DrawableRender {

    /** null when the set styles no background color, gradient or border. */
    fun createBackground(styleSet: StyleSet): Drawable? {
        val color = styleSet.backgroundColor
        val gradient = styleSet.backgroundGradient
        val borderWidth = styleSet.borderWidth
        if (color == null && gradient == null && borderWidth == null) return null
        return GradientDrawable().apply {
            if (gradient != null) {
                val g = gradient.attribute
                // angles as in a gradient drawable: 0 is left to right, 90 bottom to top
                orientation = GradientDrawable.Orientation.values()[Math.floorMod(6 - Math.round(g.angle / 45f), 8)]
                colors = listOfNotNull(g.startColor, g.centerColor, g.endColor).toIntArray()
            } else if (color != null) {
                setColor(color.attribute)
            }
            styleSet.borderRadius?.let { cornerRadii = it.radii }
            borderWidth?.let { setStroke(it.sizeInt, styleSet.borderColor?.attribute ?: 0) }
        }
    }

    /** A drawee image is clipped to the outline of its styled background, rounded corners included. */
    fun onPreRender(view: SimpleDraweeView, hasBackground: Boolean) {
        view.clipToOutline = hasBackground
    }
}

/*
 * Extends view rendering for ImageView subclasses with scale type and press alpha, and adds a
 * drawable pre-render step for Fresco SimpleDraweeView backgrounds.
 */
package com.velreren.qyui.style.render

import android.widget.ImageView

import com.facebook.drawee.view.SimpleDraweeView
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.view.QyUiImageView

open class ImageViewStyleSetRender<V : ImageView> : ViewStyleSetRender<V>(){

    override fun onRenderStyleSet(v: V, params: RenderParams) {
        super.onRenderStyleSet(v, params)
        setImageScaleType(v, params.styleSet)
        onRenderPressAlpha(v, params.styleSet)
    }

    private fun onRenderPressAlpha(view: V, styleSet: StyleSet) {
        if (view is QyUiImageView) {
            styleSet.pressAlpha?.let {
                // The attribute is cast to Number, so an Int or a Double style value both become a
                // Float; any other type throws ClassCastException.
                view.pressAlpha = (it.attribute as Number).toFloat()
            }
        }
    }

    override fun onPreRenderBackground(view: V, hasBackground: Boolean) {
        super.onPreRenderBackground(view, hasBackground)
        if (view is SimpleDraweeView) {
            drawableRender.onPreRender(view, hasBackground)
        }
    }

    private fun setImageScaleType(v: V, styleSet: StyleSet) {
        val imageScaleType = styleSet.imageScaleType
        // Skips the write when the scale type already matches; with no style entry the comparison
        // is against null, which a set scale type never equals, so the view falls back to
        // CENTER_CROP.
        if (v.scaleType == imageScaleType?.attribute) return

        if (imageScaleType != null) {
            v.scaleType = imageScaleType.attribute
        } else {
            v.scaleType = ImageView.ScaleType.CENTER_CROP
        }

    }
}

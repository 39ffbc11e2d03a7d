/*
 * Renders a CombinedTextView's text and icon children through two private child renderers, on top
 * of the LinearLayout rendering inherited for the container itself. Each child is rendered only
 * when the container reports it visible, and the Boolean result tells the caller whether that
 * child was touched.
 */
package com.velreren.qyui.style.render

import android.widget.ImageView
import android.widget.TextView

import com.velreren.qyui.view.AutoResizeImageView
import com.velreren.qyui.view.CombinedTextView

class CombineTextViewStyleSetRender<V : CombinedTextView> :
        LinearLayoutStyleSetRender<V>() {

    /**
     * 图标的渲染器，渲染样式后更新 AutoResizeImageView 的 showDeed
     */
    private val mImageViewRender = object : ImageViewStyleSetRender<ImageView>() {

        override fun onRenderStyleSet(v: ImageView, params: RenderParams) {
            super.onRenderStyleSet(v, params)
            if (v is AutoResizeImageView) {
                // A showDeed of -1 is kept as is; any other value is recomputed from the layout
                // width and height after the base rendering.
                if (v.showDeed == -1) {
                    return
                }
                v.showDeed = AutoResizeImageView.getDefaultShowDeed(v, v.layoutParams.width, v.layoutParams.height)
            }
        }
    }

    private val mTextViewRender = TextViewStyleSetRender<TextView>().apply {
        // Set once here, so every text render by this instance runs with renderTextStyleSetOnly
        // on.
        renderTextStyleSetOnly = true
    }

    fun renderTextView(view: V, params: RenderParams): Boolean {
        return if (view.isTextVisible) {
            val textView: TextView = view.textView
            mTextViewRender.render(textView, params)
            true
        } else {
            false
        }
    }

    fun renderIconView(iconTextView: V, params: RenderParams): Boolean {
        return if (iconTextView.isIconViewVisible) {
            val iconView: ImageView = iconTextView.iconView
            mImageViewRender.render(iconView, params)
            // The URI string is cleared only after styling and only for AutoResizeImageView icons.
            if (iconView is AutoResizeImageView) {
                iconView.clearUriString()
            }
            true
        } else {
            false
        }
    }
}

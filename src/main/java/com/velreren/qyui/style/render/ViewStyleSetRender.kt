package com.velreren.qyui.style.render

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.css.Align
import com.velreren.qyui.style.css.Height
import com.velreren.qyui.style.css.Margin
import com.velreren.qyui.style.css.MinWidth
import com.velreren.qyui.style.css.Padding
import com.velreren.qyui.style.css.Width
import com.velreren.qyui.style.unit.Aligning
import com.velreren.qyui.style.unit.Sizing

/**
 * Renders a StyleSet onto a view: the steps of the params' policy (background, min width, width
 * and height, margins, padding, flex box, inner align, align), then onRenderStyleSet. A style
 * that the set lacks leaves the view's value as it was.
 */
open class ViewStyleSetRender<V : View> {

    val drawableRender = DrawableRender()

    open fun render(view: V, params: RenderParams) {
        val lp = view.layoutParams ?: ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val policy = params.policy
        policy.renderBackground(this, view, lp, params)
        policy.renderMinWidth(this, view, lp, params)
        policy.renderWidthAndHeight(this, view, lp, params)
        policy.renderMargins(this, view, lp, params)
        policy.renderPadding(this, view, lp, params)
        policy.renderFlexBox(this, view, lp, params)
        policy.renderViewInnerAlign(this, view, lp, params)
        policy.renderViewAlign(this, view, lp, params)
        view.layoutParams = lp
        onRenderStyleSet(view, params)
    }

    open fun onRenderStyleSet(v: V, params: RenderParams) {
    }

    open fun renderBackground(view: V, styleSet: StyleSet) {
        val background = drawableRender.createBackground(styleSet)
        onPreRenderBackground(view, background != null)
        if (background != null) {
            view.background = background
        }
    }

    open fun onPreRenderBackground(view: V, hasBackground: Boolean) {
    }

    open fun renderMinWidth(view: V, minWidth: MinWidth?) {
        minWidth?.let { view.minimumWidth = it.sizeInt }
    }

    open fun renderWidthAndHeight(view: V, lp: ViewGroup.LayoutParams, width: Width?, height: Height?, parentWidth: Int, parentHeight: Int) {
        width?.let { lp.width = layoutSize(it.attribute, parentWidth, lp.width) }
        height?.let { lp.height = layoutSize(it.attribute, parentHeight, lp.height) }
    }

    /** true when the margins were set, which needs margin layout params. */
    open fun renderMargins(view: V, lp: ViewGroup.LayoutParams, margin: Margin?): Boolean {
        if (margin == null || lp !is ViewGroup.MarginLayoutParams) return false
        lp.setMargins(margin.left, margin.top, margin.right, margin.bottom)
        return true
    }

    open fun renderPadding(view: V, padding: Padding?) {
        padding?.let { view.setPadding(it.left, it.top, it.right, it.bottom) }
    }

    open fun renderFlexBox(view: V, styleSet: StyleSet) {
        onRenderFlexBox(view, styleSet)
    }

    open fun onRenderFlexBox(view: V, styleSet: StyleSet) {
    }

    open fun renderViewInnerAlign(view: V, align: Align?) {
        onRenderViewInnerAlign(view, align)
    }

    open fun onRenderViewInnerAlign(view: V, cssInnerAlign: Align?) {
    }

    /** Aligns the view in a LinearLayout or FrameLayout parent; true when it did. */
    open fun renderViewAlign(view: V, align: Align?): Boolean {
        val gravity = gravityOf(align?.attribute ?: return false)
        when (val lp = view.layoutParams) {
            is LinearLayout.LayoutParams -> lp.gravity = gravity
            is FrameLayout.LayoutParams -> lp.gravity = gravity
            else -> return false
        }
        return true
    }

    companion object {
        @JvmStatic
        fun gravityOf(aligning: Aligning): Int = when (aligning) {
            Aligning.CENTER -> Gravity.CENTER
            Aligning.LEFT -> Gravity.LEFT
            Aligning.RIGHT -> Gravity.RIGHT
            Aligning.TOP -> Gravity.TOP
            Aligning.BOTTOM -> Gravity.BOTTOM
        }

        /**
         * Pixels; a percentage of a known parent size, 100% of an unknown one MATCH_PARENT. Any
         * other percentage, or a size that is no size, keeps the current value.
         */
        private fun layoutSize(sizing: Sizing, parent: Int, current: Int): Int = when {
            sizing == Sizing.UNSUPPORT -> current
            sizing.unit != Sizing.Unit.PERCENT -> sizing.size.toInt()
            parent > 0 -> (parent * sizing.size).toInt()
            sizing.size >= 1f -> ViewGroup.LayoutParams.MATCH_PARENT
            else -> current
        }
    }
}

/*
 * Decides which parts of a StyleSet reach a view. Each constant implements every IRenderPolicy
 * hook, and each hook receives a ViewStyleSetRender, the view, its layout params and a
 * RenderParams. DEFAULT forwards each hook to the renderer method of the same name, passing the
 * matching field of params.styleSet. IGNORE_BACKGROUND reuses DEFAULT for every hook except
 * background, which it leaves empty. NONE does nothing and returns false from its two Boolean
 * hooks. The constants keep no state, so each call depends only on its arguments.
 */
package com.velreren.qyui.style.render

import android.view.View
import android.view.ViewGroup

import com.velreren.qyui.style.css.Align

/**
 * Each constant overrides every hook itself, so a new hook added to IRenderPolicy must be written
 * into DEFAULT, IGNORE_BACKGROUND and NONE alike.
 */
enum class RenderPolicy : IRenderPolicy {
    /**
     *  默认渲染所有的Style
     */
    DEFAULT {
        // The bound ViewStyleSetRender<in V> accepts a renderer typed for V or any supertype of V,
        // so a renderer written for View can serve a more specific view. The Boolean result is the
        // renderer's own, passed back unchanged.
        override fun <VR: ViewStyleSetRender<in V>, V: View> renderMargins(
            viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams,
            params: RenderParams
        ): Boolean {
            return viewStyleSetRender.renderMargins(view, layoutParams, params.styleSet.margin)
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderPadding(
            viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams,
            params: RenderParams
        ) {
            // Padding and most other hooks below ignore layoutParams; only margins and
            // width/height hand it to the renderer.
            viewStyleSetRender.renderPadding(view, params.styleSet.padding)
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderViewInnerAlign(
            viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams,
            params: RenderParams
        ) {
            // The cast requires innerAlign to be null or an Align; any other non-null value throws
            // ClassCastException here.
            viewStyleSetRender.renderViewInnerAlign(view, params.styleSet.innerAlign as Align?)
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderMinWidth(
            viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams,
            params: RenderParams
        ) {
            viewStyleSetRender.renderMinWidth(view, params.styleSet.minWidth)
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderViewAlign(
            viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams,
            params: RenderParams
        ): Boolean {
            // As with margins, the Boolean is whatever the renderer reports; this policy adds no
            // logic to it.
            return viewStyleSetRender.renderViewAlign(view, params.styleSet.align)
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderBackground(
            viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams,
            params: RenderParams
        ) {
            // The whole StyleSet is passed rather than one field, so the renderer chooses which
            // values make up the background.
            viewStyleSetRender.renderBackground(view, params.styleSet)
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderWidthAndHeight(
            viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams,
            params: RenderParams
        ) {
            // This is the only hook that forwards the parent's width and height from params, next
            // to the style's own width and height and the layout params.
            viewStyleSetRender.renderWidthAndHeight(
                view, layoutParams,
                params.styleSet.width, params.styleSet.height, params.parentWidth, params.parentHeight
            )
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderFlexBox(
            viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams,
            params: RenderParams
        ) {
            // Like background, flexbox gets the whole StyleSet, because it draws on more than one
            // field.
            viewStyleSetRender.renderFlexBox(view, params.styleSet)
        }
    },

    /**
     *  默认渲染所有的Style, 但是“不设置”背景样式
     */
    IGNORE_BACKGROUND {
        // Every hook in this constant except renderBackground delegates to DEFAULT, so a change to
        // a DEFAULT hook also changes this policy.
        override fun <VR: ViewStyleSetRender<in V>, V: View> renderMargins(
            viewStyleSetRender: VR, view: V, layoutParams: ViewGroup.LayoutParams,
            params: RenderParams
        ): Boolean {
            return DEFAULT.renderMargins(viewStyleSetRender, view, layoutParams, params)
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderPadding(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ) {
            DEFAULT.renderPadding(viewStyleSetRender, view, layoutParams, params)
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderViewInnerAlign(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ) {
            DEFAULT.renderViewInnerAlign(viewStyleSetRender, view, layoutParams, params)
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderMinWidth(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ) {
            DEFAULT.renderMinWidth(viewStyleSetRender, view, layoutParams, params)
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderViewAlign(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ): Boolean {
            return DEFAULT.renderViewAlign(viewStyleSetRender, view, layoutParams, params)
        }

        // Intentionally empty: this hook never calls the renderer, so this policy leaves the
        // view's background untouched.
        override fun <VR: ViewStyleSetRender<in V>, V: View> renderBackground(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ) {
            // 重写了背景样式的渲染
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderWidthAndHeight(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ) {
            DEFAULT.renderWidthAndHeight(viewStyleSetRender, view, layoutParams, params)
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderFlexBox(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ) {
            DEFAULT.renderFlexBox(viewStyleSetRender, view, layoutParams, params)
        }
    },

    /**
     *  没有render样式
     */
    NONE {
        // Every hook in NONE is a no-op. Neither the view nor layoutParams is touched, and the
        // renderer is never called.
        override fun <VR: ViewStyleSetRender<in V>, V: View> renderViewInnerAlign(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ) {
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderMinWidth(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ) {
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderMargins(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ): Boolean {
            // Returns false without consulting the renderer, unlike DEFAULT, which returns the
            // renderer's result.
            return false
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderViewAlign(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ): Boolean {
            // Same as margins: a fixed false, and no alignment work is done.
            return false
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderBackground(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ) {
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderFlexBox(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ) {
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderPadding(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ) {
        }

        override fun <VR: ViewStyleSetRender<in V>, V: View> renderWidthAndHeight(
            viewStyleSetRender: VR, view: V,
            layoutParams: ViewGroup.LayoutParams, params: RenderParams
        ) {
        }


    };
}

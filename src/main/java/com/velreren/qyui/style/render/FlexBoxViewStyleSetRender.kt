/*
 * Copies the flex entries of a StyleSet onto the Yoga node of an AbsYogaLayout, after the
 * ViewGroup-level flex rendering. Each entry is applied only when both the style and its attribute
 * are non-null, so a missing entry leaves the node's current value in place rather than resetting
 * it.
 */
package com.velreren.qyui.style.render

import com.velreren.qyui.flexbox.yoga.AbsYogaLayout
import com.velreren.qyui.style.StyleSet

open class FlexBoxViewStyleSetRender<V : AbsYogaLayout> : ViewGroupStyleSetRender<V>() {

    override fun onRenderFlexBox(view: V, styleSet: StyleSet) {
        super.onRenderFlexBox(view, styleSet)
        // A view without a Yoga node gets no flex properties at all.
        val yogaLayout = view.yogaNode ?: return
        styleSet.flexDirectionStyle?.attribute?.let {
            yogaLayout.setFlexDirection(it)
        }
        styleSet.flexAlignContent?.attribute?.let {
            yogaLayout.setAlignContent(it)
        }
        styleSet.flexAlignItem?.attribute?.let {
            yogaLayout.setAlignItems(it)
        }
        styleSet.flexDisplayStyle?.attribute?.let {
            yogaLayout.display = it
        }
        styleSet.flexJustifyContentStyle?.attribute?.let {
            yogaLayout.setJustifyContent(it)
        }
        styleSet.flexWrapStyle?.attribute?.let {
            yogaLayout.wrap = it
        }
        styleSet.flexOverFlowStyle?.attribute?.let {
            yogaLayout.overflow = it
        }
    }
}

/*
 * Applies one style set to one view at a time. A ViewRender reads the view's render record, skips
 * a set the record already holds, and runs the shared render chosen by the view's type. For a
 * CombinedTextView it also renders the text and icon parts, then stores the updated record on the
 * view. The renders live once in the companion and every ViewRender shares them.
 */
package com.velreren.qyui.style.render.manager

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velreren.qyui.flexbox.yoga.AbsYogaLayout
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.render.CombineTextViewStyleSetRender
import com.velreren.qyui.style.render.FlexBoxViewStyleSetRender
import com.velreren.qyui.style.render.ImageViewStyleSetRender
import com.velreren.qyui.style.render.LinearLayoutStyleSetRender
import com.velreren.qyui.style.render.RenderParams
import com.velreren.qyui.style.render.RenderPolicy
import com.velreren.qyui.style.render.RenderRecoder
import com.velreren.qyui.style.render.RenderRenderUtils
import com.velreren.qyui.style.render.TextViewStyleSetRender
import com.velreren.qyui.style.render.ViewGroupStyleSetRender
import com.velreren.qyui.style.render.ViewStyleSetRender
import com.velreren.qyui.view.CombinedTextView

/** Renders style sets onto one view with the render of its type, keeping the view's render record. */
class ViewRender<T : View>(val view: T) {

    /**
     * Renders styleSet unless the record shows it already rendered; true when it rendered. A
     * CombinedTextView's text gets the set's text styles, and its icon iconStyleSet when given.
     */
    fun render(styleSet: StyleSet, policy: RenderPolicy = RenderPolicy.DEFAULT, iconStyleSet: StyleSet? = null): Boolean {
        val record = RenderRenderUtils.getRenderRecord(view) ?: RenderRecoder()
        // A repeated set does nothing and returns false, which AbsViewRenderManager.render passes
        // on to its caller.
        if (record.hasRendered(styleSet)) return false
        val params = RenderParams(styleSet, policy)
        renderOf(view).render(view, params)
        // For a CombinedTextView renderOf picked COMBINED, so the whole view was rendered above;
        // these calls add its text and icon parts, the icon with its own params but the same
        // policy.
        if (view is CombinedTextView) {
            COMBINED.renderTextView(view, params)
            iconStyleSet?.let { COMBINED.renderIconView(view, RenderParams(it, policy)) }
        }
        record.viewBinder = this
        RenderRenderUtils.onViewRender(view, record.onRender(styleSet))
        return true
    }

    companion object {
        private val COMBINED = CombineTextViewStyleSetRender<CombinedTextView>()
        private val FLEX_BOX = FlexBoxViewStyleSetRender<AbsYogaLayout>()
        private val LINEAR = LinearLayoutStyleSetRender<LinearLayout>()
        private val GROUP = ViewGroupStyleSetRender<ViewGroup>()
        private val IMAGE = ImageViewStyleSetRender<ImageView>()
        private val TEXT = TextViewStyleSetRender<TextView>()
        private val VIEW = ViewStyleSetRender<View>()

        /**
         * Subtypes come first: a CombinedTextView is a LinearLayout and a ViewGroup, and a
         * LinearLayout is a ViewGroup, so moving a wider type up would send these views to a wider
         * render. Each render is typed for its own class, hence the unchecked cast.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T : View> renderOf(view: T): ViewStyleSetRender<T> = when (view) {
            is CombinedTextView -> COMBINED
            is AbsYogaLayout -> FLEX_BOX
            is LinearLayout -> LINEAR
            is ViewGroup -> GROUP
            is ImageView -> IMAGE
            is TextView -> TEXT
            else -> VIEW
        } as ViewStyleSetRender<T>
    }
}

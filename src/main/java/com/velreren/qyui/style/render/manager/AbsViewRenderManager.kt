package com.velreren.qyui.style.render.manager

import android.view.View
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.render.RenderPolicy
import com.velreren.qyui.style.render.qyui.QyUi

/** Renders the style sets of its QyUi's theme onto views; true when a view was rendered. */
abstract class AbsViewRenderManager(protected val qyUi: QyUi) {

    /** false when the theme has no style set of that class, or the view already shows it. */
    fun render(view: View, cssName: String, policy: RenderPolicy = RenderPolicy.DEFAULT): Boolean =
        qyUi.getStyleSet(cssName)?.let { render(view, it, policy) } ?: false

    fun render(view: View, styleSet: StyleSet, policy: RenderPolicy = RenderPolicy.DEFAULT): Boolean =
        ViewRender(view).render(styleSet, policy)
}

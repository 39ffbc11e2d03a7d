package com.velreren.qyui.style.render.manager

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.velreren.qyui.style.render.qyui.QyUi

/**
 * Hands out a QyUi's render manager. Renders run at once on the caller's thread and keep nothing
 * of the view's owner, so one manager serves views, fragments, activities and contexts alike.
 */
class ViewRenderManagerRetriever(qyUi: QyUi) {
    private val manager = object : AbsViewRenderManager(qyUi) {}

    fun get(view: View): AbsViewRenderManager = manager
    fun get(fragment: Fragment): AbsViewRenderManager = manager
    fun get(fragmentActivity: FragmentActivity): AbsViewRenderManager = manager
    fun get(lifecycleOwner: LifecycleOwner, context: Context): AbsViewRenderManager = manager
    fun get(context: Context): AbsViewRenderManager = manager
}

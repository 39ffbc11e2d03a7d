/*
 * Attaches a RenderRecoder to a view under the view_render id tag, reads it back, clears it, and
 * runs render tasks off the calling thread.
 */
package com.velreren.qyui.style.render

import android.view.View

import com.velreren.qyui.R

import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

/**
 *  StyleSet渲染的工具类。
 */
object RenderRenderUtils {

    private val sViewStyleId = R.id.view_render;
    /**
     * Fixed at two threads with an unbounded queue, so tasks beyond two wait in line rather than
     * being rejected.
     */
    private val mRenderExecutorService: ExecutorService =
        ThreadPoolExecutor(2, 2, 0L,
            TimeUnit.MILLISECONDS, LinkedBlockingQueue()
        )

    @JvmStatic
    fun getRenderRecord(view: View?): RenderRecoder? {
        if (view == null) {
            return null
        }
        val tag = view.getTag(sViewStyleId)
        // A missing tag, or a tag of another type, yields null.
        return if (tag is RenderRecoder) {
            tag
        } else {
            null
        }
    }

    @JvmStatic
    fun onViewRender(target: View, recoder: RenderRecoder) {
        // In debug mode this also sets the view's plain tag, before the keyed tag is written.
        recoder.onDebugRender(target)
        target.setTag(sViewStyleId, recoder)
    }

    @JvmStatic
    fun clearRecord(target: View) {
        target.setTag(sViewStyleId, null)
    }

    fun asyncExecuteTask(runnable: Runnable) {
        mRenderExecutorService.execute(runnable)
    }

}

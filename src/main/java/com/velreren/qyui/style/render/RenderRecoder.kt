/*
 * Records what was last rendered on a view: the StyleSet, its changeId and the UIContext timestamp
 * at that moment. hasRendered can then skip repeat work. onRender must be called after each render
 * to refresh the record. The record also carries a lazily created tag map and, for debugging, a
 * map from css names to class and style text.
 */
package com.velreren.qyui.style.render

import android.view.View

import com.velreren.qyui.context.UIContext
import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.render.manager.ViewRender

import java.util.concurrent.ConcurrentHashMap

/**
 *  ViewStyleSet的渲染记录
 */
class RenderRecoder {

    var viewBinder: ViewRender<*>? = null
    private var mChangeId: Long = 0

    var lastStyleSet: StyleSet? = null
    private var mStyleSet: StyleSet? = null
    private var mRenderTime: Long = 0
    private var mTags: ConcurrentHashMap<String, Any>? = null
    private var debugStyles: ConcurrentHashMap<String, String>? = null

    fun <T: Any?> getTag(tagKey: String): T? {
        // With an erased T, the as? cast does not check the type here. The result is null only
        // when there is no map or no entry, and a wrong type surfaces later, at the caller.
        return mTags?.get(tagKey) as? T
    }

    fun putTag(tagKey: String, tag: Any): Any? {
        if (mTags == null) {
            mTags = ConcurrentHashMap<String, Any>(8)
        }
        // Returns the value previously stored under tagKey, or null if there was none.
        return mTags!!.put(tagKey, tag)
    }

    fun removeTag(tagKey: String) {
        if (mTags?.get(tagKey) != null) {
            mTags?.remove(tagKey)
        }
    }

    /**
     * 判断style是否已经渲染过
     */
    fun hasRendered(styleSet: StyleSet): Boolean {
        // True only when the debug tool is off, multi-window is off, no forced render is set, the
        // StyleSet is equal to the recorded one, its changeId is unchanged and the timestamp
        // matches. Any one difference forces a re-render.
        return !UIContext.isCssDebugToolEnable() && !UIContext.isInMultiWindowMode() && !mForceRender
                && (mStyleSet != null && (styleSet == this.mStyleSet)
                && (mChangeId == styleSet.changeId && (mRenderTime == UIContext.getTimeStamp())))
    }

    /**
     * 记录Style，以便判断样式是否已经渲染
     */
    fun onRender(styleSet: StyleSet): RenderRecoder {
        // The outgoing StyleSet is kept in lastStyleSet before the new one replaces it.
        lastStyleSet = mStyleSet
        mStyleSet = styleSet
        mChangeId = styleSet.changeId
        mRenderTime = UIContext.getTimeStamp()
        return this
    }

    fun onDebugRender(view: View) {
        if (UIContext.isDebug()) {
            // Overwrites the view's plain tag only if it is empty or already holds a record, so
            // unrelated tags survive.
            if (view.tag == null || view.tag is RenderRecoder) {
                view.tag = this
            }
        }
    }

    fun onDebugRender(className: String, style: AbsStyle<*>?): RenderRecoder {
        if (style != null) {
            if (debugStyles == null) {
                debugStyles = ConcurrentHashMap<String, String>()
            }
            // Keyed by cssName, so a later style with the same cssName replaces the earlier entry.
            debugStyles!![style.cssName] = "$className : $style"
        }
        return this
    }


    override fun toString(): String {
        return "StyleRenderRecord{" +
                ", mStyleSet='" + mStyleSet + '\'' +
                ", debugStyles=" + debugStyles +
                '}'.toString()
    }


    companion object {

        /**
         * 强制StyleRenderRecord的记录失效
         */
        @Volatile
        var mForceRender: Boolean = false
    }
}

/*
 * Draws a horizontal divider line over the list after its items are drawn, under each visible
 * child except the last. Each line starts at a fixed 72dp inset from the left and runs to the
 * child's right edge, in the base line colour.
 */
package com.iqiyi.pui.account.change

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.iqiyi.psdk.base.utils.PBUtils
import org.velreren.android.video.ui.account.R

class SwitchItemDecoration(val context: Context) : RecyclerView.ItemDecoration() {
    private val paint = Paint()

    /**
     * Converted from 72dp to pixels once, on first use during drawing, and reused for every line.
     */
    private val paddingLeft by lazy {
        PBUtils.dip2px(context, 72).toFloat()
    }

    init {
        paint.color = ContextCompat.getColor(context, R.color.base_line_CLR)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        val childCount = parent.childCount
        var child: View
        // Draw a divider below every child except the last one
        for (index in 0..childCount - 2) {
            child = parent.getChildAt(index)
            // Bottom edge of the child in parent coordinates: a child with top 100 and height 48
            // gets its line at y 148.
            val y = (child.top + child.height).toFloat()
            c.drawLine(paddingLeft, y, child.right.toFloat(), y, paint)
        }
    }
}

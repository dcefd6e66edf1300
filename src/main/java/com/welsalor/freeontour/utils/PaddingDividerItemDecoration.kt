/*
 * Adds padding around each item on top of RecyclerView's divider decoration. The parent first
 * computes its divider offset, then this code overwrites it. With `everywhere`, every side gets
 * the same padding. Otherwise, for either orientation all four sides are reassigned, so the
 * parent's offset is fully replaced.
 */
package com.welsalor.freeontour.utils

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

open class PaddingDividerItemDecoration(context: Context,
                                        private val orientation: Int,
                                        private val paddingInPx: Int,
                                        private val everywhere: Boolean = false) :
        DividerItemDecoration(context, orientation) {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val pos: Int = parent.getChildAdapterPosition(view)

        if (everywhere) {
            outRect.set(paddingInPx, paddingInPx, paddingInPx, paddingInPx)
        } else {
            // For any orientation other than these two, the parent's offset stays unchanged.
            when (orientation) {
                HORIZONTAL -> {
                    outRect.left = paddingInPx
                    outRect.right = paddingInPx
                    outRect.top = 0
                    outRect.bottom = 0
                }
                VERTICAL -> {
                    outRect.left = 0
                    outRect.right = 0
                    outRect.top = 0
                    val adapter = parent.adapter
                    // The last item gets double bottom padding; for example, paddingInPx 8 gives
                    // 16 below the last row and 8 below the others.
                    outRect.bottom = if (adapter != null && pos == adapter.itemCount - 1) {
                        paddingInPx * 2
                    } else {
                        paddingInPx
                    }
                }
            }
        }
    }
}

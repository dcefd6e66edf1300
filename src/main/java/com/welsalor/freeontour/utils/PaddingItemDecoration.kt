package com.welsalor.freeontour.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The same padding on every side of each item.
 */
class PaddingItemDecoration(private val paddingInPx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(paddingInPx, paddingInPx, paddingInPx, paddingInPx)
    }
}

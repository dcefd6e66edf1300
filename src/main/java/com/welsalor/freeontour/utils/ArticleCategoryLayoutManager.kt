/*
 * Lays items out in a horizontal list and overrides each item's width so that about two items fit
 * across the given screen width.
 */
package com.welsalor.freeontour.utils

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ArticleCategoryLayoutManager(
    context: Context,
    private val screenWidth: Int,
    private val itemPadding: Int
) : LinearLayoutManager(context, HORIZONTAL, false) {

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams {
        return spanLayoutSize(super.generateLayoutParams(lp))
    }

    private fun spanLayoutSize(layoutParams: RecyclerView.LayoutParams): RecyclerView.LayoutParams {
        // Example: screenWidth 1080, no padding, itemPadding 16 gives 1080 - 32 = 1048, then 1048
        // / 2 - 8 = 516 per item, so two items take 1032.
        val width = screenWidth - paddingStart - paddingEnd - (itemPadding * 2)
        layoutParams.width = width / 2 - (itemPadding / 2)
        return layoutParams
    }

}

package com.welsalor.freeontour.extensions

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseInfiniteAdapter
import com.welsalor.freeontour.base.BaseInfiniteAdapterPresenter
import com.esafirm.imagepicker.view.GridSpacingItemDecoration
import timber.log.Timber

/**
 * invoken the provided [action] when the user has almost hit the bottom of the recycler view.
 * the [action] will only be should invoked the [condition] is satisfied
 *
 * analyses the item count and the last visible item to detect when the user has hit the bottom of the scrollable view
 */
fun RecyclerView.onLoadMore(condition: () -> Boolean = { true }, action: () -> Unit = {}) {
    val layoutManager = layoutManager
    // Other layout managers get no listener and never trigger loading.
    if (layoutManager !is LinearLayoutManager) return
    var totalItemCount = 0
    var lastVisibleItem = 0

    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            totalItemCount = layoutManager.itemCount
            lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            // With 20 items, it fires once the last visible position reaches 18. It fires on every
            // scroll event near the bottom, so condition must block repeated loads.
            if (totalItemCount <= lastVisibleItem + 2 &&
                    lastVisibleItem > 1 &&
                    condition()) {
                action()
            }
        }
    })
}

/**
 * super basic call to sets-up an infinite loading list with the provided [layoutManager], [adapter] and [presenter]
 */
fun RecyclerView.setupInfiniteLoading(layoutManager: RecyclerView.LayoutManager, adapter: BaseInfiniteAdapter, presenter: BaseInfiniteAdapterPresenter<*,*>) {
    setLayoutManager(layoutManager)
    setAdapter(adapter as RecyclerView.Adapter<*>)
    // hasMoreToLoad is checked before every onLoadMore call.
    onLoadMore(presenter::hasMoreToLoad, presenter::onLoadMore)
}

/**
 * makes the proper layout manager for the recycler view
 *
 * @param accountForHeader set to true if there's a special header view that will take up the entirety of a full row of the list
 */
fun RecyclerView.makeLayoutManager(accountForHeader: Boolean = false): RecyclerView.LayoutManager {
    val context = context
    val spanCount = context.resources.getInteger(R.integer.grid_span_count)
    return GridLayoutManager(context, spanCount).apply {
        // With one column every item already fills a row, so no lookup is needed.
        if(accountForHeader && spanCount > 1) {
            spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
                // Position 0 spans 2 columns and every other item spans 1.
                override fun getSpanSize(position: Int): Int = if (position == 0) //showing the cacheHeader row
                    2
                else
                    1
            }
        }
    }
}

/**
 * fixes the padding and adds the appropriate item decorations to make sure everyone looks like they're in their own columns.
 * No child left behind.
 *
 * @param accountForHeader pass true if there's a special header view that will take up the entirety of a full row of the list
 */
fun RecyclerView.fixPadding(accountForHeader: Boolean = false) {
    val context = context
    val columns = context.resources.getInteger(R.integer.grid_span_count)

    // Padding and decoration apply only with more than one column. A single-column list is left
    // unchanged.
    if(columns > 1) {
        val paddingDimen = context.resources.getDimensionPixelSize(R.dimen.space_small)
        // Only the horizontal padding is replaced. The existing top and bottom padding are kept.
        setPadding(paddingDimen, paddingTop, paddingDimen, paddingBottom)
        val spacing = if (accountForHeader) {
            1
        } else {
            2
        }
        addItemDecoration(GridSpacingItemDecoration(spacing, paddingDimen, true))
    }
}

/**
 * notifies a specific [position] on the adapter this recycler view is posting, which is usually the adapter attached to this view.
 * the notification is posted in a safe manner, running a range check on the provided [position] against the adapter's dataset
 */
fun RecyclerView.maybeNotifyItemChanged(position: Int) {
    if(position < 0) return
    val adapter = adapter
    // A null adapter or an out-of-range position returns without notifying.
    if(position >= (adapter?.itemCount ?: 0)) return
    try {
        adapter?.notifyItemChanged(position)
    } catch (e: Exception) {
        // Notifying while RecyclerView computes a layout or scroll throws. The exception is logged
        // rather than crashing.
        Timber.e(e)
    }
}

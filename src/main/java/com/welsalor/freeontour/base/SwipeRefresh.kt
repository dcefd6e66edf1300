/*
 * Groups the pull-to-refresh contracts: the view toggles and stops the indicator and wires its
 * listener, while the presenter receives the refresh request.
 */
package com.welsalor.freeontour.base

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

interface SwipeRefresh {
    interface View : SwipeRefreshLayout.OnRefreshListener {
        fun enableSwipeRefresh()
        fun disableSwipeRefresh()
        fun stopRefreshing()
        fun enableOnSwipeListener()
        fun onSwipeRefresh()
    }

    interface Presenter {
        fun onSwipeRefresh()
    }
}

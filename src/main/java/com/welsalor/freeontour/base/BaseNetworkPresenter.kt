/*
 * Presenter contract adding swipe refresh and handling of a broadcast network error, possibly
 * null.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.utils.NetworkError

interface BaseNetworkPresenter<T : BaseNetworkView> : BasePresenter<T>, SwipeRefresh.Presenter {
    fun showNetworkError(error: NetworkError?)
}

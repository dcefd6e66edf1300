/*
 * View contract adding swipe-refresh control and showing a network error by string resource.
 */
package com.welsalor.freeontour.base

import androidx.annotation.StringRes

interface BaseNetworkView : BaseView, SwipeRefresh.View {
    fun showNetworkError(@StringRes id: Int)
}

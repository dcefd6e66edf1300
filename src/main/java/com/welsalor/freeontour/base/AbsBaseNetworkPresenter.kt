/*
 * Base presenter for network-backed screens. It holds the attached view between onAttach and
 * onDetach and forwards network errors, swipe refresh and progress state to it. Coroutines run in
 * uiScope on the main thread under one Job. onDetach cancels that Job, and it is never recreated,
 * so work in uiScope stops, including any launched afterwards.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.R
import com.welsalor.freeontour.utils.NetworkError
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class AbsBaseNetworkPresenter<T : BaseNetworkView> : BaseNetworkPresenter<T> {
    private var job = Job()
    protected var uiScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    var view: T? = null
        @JvmName("view") get
        @JvmName("view") protected set

    fun getView(): T? = view

    protected fun setView(view: T?) {
        this.view = view
    }

    var isLoading: Boolean = false

    override fun onAttach(view: T) {
        this.view = view
    }

    override fun onDetach() {
        this.view = null
        job.cancel()
    }

    override fun showNetworkError(error: NetworkError?) {
        // Only NO_INTERNET shows a message; null and every other error are ignored.
        if (error == NetworkError.NO_INTERNET) view?.showNetworkError(R.string.error_no_internet)
    }

    override fun onSwipeRefresh() {
        view?.onSwipeRefresh()
    }

    fun showProgress(show: Boolean) {
        isLoading = show
        val view = view
        // isLoading is updated even when no view is attached or the view is not Progressable.
        if (view is Progressable)
            view.showProgress(show)
    }
}

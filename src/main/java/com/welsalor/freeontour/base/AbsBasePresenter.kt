/*
 * Base presenter without network handling: keeps the view only between onAttach and onDetach, and
 * passes progress changes to a Progressable view.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.utils.Progressable

abstract class AbsBasePresenter<T : BaseView> : BasePresenter<T> {
    protected var view: T? = null
        @JvmName("view") get

    fun getView(): T? = view

    override fun onAttach(view: T) {
        this.view = view
    }

    override fun onDetach() {
        this.view = null
    }

    fun showProgress(show : Boolean) {
        val view = view
        if (view is Progressable)
            view.showProgress(show)
    }
}

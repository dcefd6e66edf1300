/*
 * Presenter contract: onAttach receives its view, and onDetach is called when that view goes away.
 */
package com.welsalor.freeontour.base

interface BasePresenter<T : BaseView> {
    fun onAttach(view: T)
    fun onDetach()
}

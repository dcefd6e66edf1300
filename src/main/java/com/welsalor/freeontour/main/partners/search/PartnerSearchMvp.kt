/*
 * Declares the partner search contract: the view reports queries and close requests to the
 * presenter and sends each query out through broadcastQuery.
 */
package com.welsalor.freeontour.main.partners.search

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface PartnerSearchMvp {
    interface View: BaseView {
        fun broadcastQuery(query: String)
    }

    interface Presenter: BasePresenter<View> {
        fun onQuerySubmit(query: String?)
        fun onSearchClose()
    }
}

/*
 * Maps each legal-screen button to a URL from string resources and passes it to the attached view
 * to open.
 */
package com.welsalor.freeontour.main.impressum

import android.content.Context
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.model.ApiPartnerCategory

class ImpressumActivityPresenter(
    private val context: Context
) : AbsBasePresenter<ImpressumActivityMvp.View>(), ImpressumActivityMvp.Presenter {

    var partnerId: Long = 0L
    var category: ApiPartnerCategory? = null



    override fun onPrivacyCliked() {
        // The safe call drops the click when no view is attached, so nothing opens.
        view?.openWebUrl(context.getString(R.string.link_impressum_privacy))
    }

    override fun onTermsCliked() {
        view?.openWebUrl(context.getString(R.string.link_impressum_terms))
    }

    override fun onLegalCliked() {
        view?.openWebUrl(context.getString(R.string.link_impressum_legal))
    }
}

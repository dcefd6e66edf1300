/*
 * Decides what the confirmation dialog shows. Once attached, it loads the user on the main
 * dispatcher. It then either asks the view to offer opening mail, or fetches the card and the
 * brand list to name the card's brand.
 */
package com.welsalor.freeontour.main.profile.card.confirm

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiProfileManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ConfirmationPresenter(private val api: ApiCardManager,
                            private val apiProfile: ApiProfileManager) : AbsBasePresenter<ConfirmationMvp.View>(), ConfirmationMvp.Presenter {

    private val job = Job()

    override fun onAttach(view: ConfirmationMvp.View) {
        super.onAttach(view)

        GlobalScope.launch(Dispatchers.Main + job) { loadUser() }
    }

    private suspend fun loadUser() {
        val user = apiProfile.getUser()
        if (user?.confirmed != true) {
            view?.showOpenEmail()
        } else {
            val card = apiProfile.getMembercard()
            val brands = api.getCardBrands()

            // The card's brandId picks the brand, and the last match wins if ids repeat. With no
            // card, -1 is compared instead, and with no match the name passed on is null.
            val cardBrand = brands?.brands?.lastOrNull { brand -> brand.id == (card?.brandId ?: -1) }

            view?.showConfirmed(cardBrand?.name)
        }
    }

    override fun openMailClick() {
        view?.openMail()
    }

    override fun onClose() {
        view?.exit()
    }

}

/*
 * Loads the signed-in user's membercard when a view attaches and tells the view to show an
 * add-card prompt, an unactivated card or a full card. Coroutines run on the main dispatcher under
 * one job, which onDetach cancels. loadCard stores the user that fullName and onUnlinkCard read
 * later, so unlinking returns early until a load has stored one. The remaining handlers forward
 * clicks straight to the view.
 */
package com.welsalor.freeontour.main.profile.card.details

import android.content.Context

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiBrands
import com.welsalor.freeontour.network.model.ApiMembercard
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CardPresenter(
    private val apiProfile: ApiProfileManager,
    private val api: ApiCardManager,
    private val formatter: Formatter,
    private val device: Device,
    private val context: Context
) : AbsBasePresenter<CardMvp.View>(), CardMvp.Presenter {

    /**
     * Parent of every coroutine launched here, so a single cancel stops both loading and
     * unlinking.
     */
    private val job: CompletableJob = Job()
    /**
     * fullName dereferences this with !!, which holds because loadCard assigns it before calling
     * fullName.
     */
    private var user: ApiUser? = null

    override fun onAttach(view: CardMvp.View) {
        super.onAttach(view)
        GlobalScope.launch(Dispatchers.Main + job) {
            loadCard()
        }
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    internal suspend fun loadCard() {
        // A missing user shows nothing and leaves any previously stored user in place.
        val user = apiProfile.getUser() ?: return
        this.user = user
        val card = apiProfile.getMembercard()
        if (card == null) {
            view?.showAddCard()
        } else {
            // An unactivated card gets only logo and name, with no number or expiry.
            if (!card.activated) {
                val fullName = fullName()
                val brands = apiProfile.getBrands()
                val logo = findLogo(brands, card)
                view?.showUnactivatedCard(logo, fullName)
            } else {
                val brands = apiProfile.getBrands()
                val logo = findLogo(brands, card)
                val formattedCardnumber = formatter.getMembercard(card.cardnumber)
                val fullName = fullName()
                val validUntil = card.validUntilReadable()
                view?.showCard(logo, formattedCardnumber, fullName, validUntil)
            }
        }
    }

    private fun fullName(): String {
        return user!!.firstname + " " + user!!.lastname
    }

    /**
     * Returns the small logo of the brand whose id equals card.brandId. For example, brands with
     * ids 3 and 7 and a brandId of 7 give brand 7's logo, while a brandId of 9 gives "". Missing
     * brands, logos or small logo also give "".
     */
    private fun findLogo(brands: ApiBrands?, card: ApiMembercard): String {
        val allBrands = brands?.brands
        var result = ""
        if (allBrands != null) {
            val brand = allBrands.firstOrNull { it.id == card.brandId }
            val logos = brand?.logos
            if (logos != null) {
                result = logos.small ?: ""
            }
        }
        return result
    }

    override fun onAddCard() {
        view?.onAddCard()
    }

    override fun onEditCard() {
        view?.onEditCard()
    }

    override fun showUnlinkMenu() {
        view?.showMenu()
    }

    /**
     * The card is fetched again rather than cached, and a null or unsuccessful response shows the
     * same error as a missing card.
     */
    override fun onUnlinkCard() = GlobalScope.launch(Dispatchers.Main + job) {
        val firstname = user?.firstname ?: return@launch
        val lastname = user?.lastname ?: return@launch
        // A card that can't be loaded fails the unlink like a failed request.
        val card = apiProfile.getMembercard() ?: run {
            view?.showError(context.getString(R.string.error_unlink_card))
            return@launch
        }
        val membercard = card.cardnumber.toString()

        val response = api.unlinkCard(firstname, lastname, "", membercard)
        if (response != null && response.isSuccessful) {
            view?.broadcastMembercardRemoved()
        } else {
            view?.showError(context.getString(R.string.error_unlink_card))
        }
    }

    override fun isTablet(): Boolean {
        return device.isTablet()
    }
}

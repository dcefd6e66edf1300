/*
 * Presenter for a membercard screen that loads the user, membercard and brand list, then shows the
 * card as activated (formatted number and expiry) or unactivated. If the user or membercard cannot
 * be loaded, the view exits. Both coroutines run on the main dispatcher under one shared Job. The
 * lateinit user and membercard fields are filled during loading and read later by unlinking.
 * Unlinking broadcasts the removal and exits on success, or shows an error otherwise.
 */
package com.welsalor.freeontour.main.profile.card.edit

import android.content.Context

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiMembercard
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.system.Formatter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class EditCardPresenter(
    private val api: ApiCardManager,
    private val apiProfile: ApiProfileManager,
    private val formatter: Formatter,
    private val context: Context
) : AbsBasePresenter<EditCardMvp.View>(), EditCardMvp.Presenter {

    /**
     * Parent of both launched coroutines, so cancelling it in onDetach stops any pending load or
     * unlink.
     */
    private val job = Job()
    private lateinit var user: ApiUser
    private lateinit var membercard: ApiMembercard

    override fun onAttach(view: EditCardMvp.View) {
        super.onAttach(view)

        GlobalScope.launch(Dispatchers.Main + job) {
            if (!loadData()) {
                view.exit()
            }
        }
    }

    private suspend fun loadData(): Boolean {
        // A null user or membercard returns false, which makes onAttach close the view.
        user = apiProfile.getUser() ?: return false
        membercard = apiProfile.getMembercard() ?: return false
        val brands = apiProfile.getBrands()

        // Get brand logo
        val url = brands?.brands?.run {
            // If no brand matches brandId, or any link in the chain is null, the logo URL falls
            // back to an empty string.
            val brand = firstOrNull { it.id == membercard.brandId }
            brand?.logos?.small
        } ?: ""

        // "Firstname Lastname"
        val name = "${user.firstname} ${user.lastname}"

        // Card is already activated
        if (membercard.activated) {
            val cardNumber = formatter.getMembercard(membercard.cardnumber)
            val validUntil = membercard.validUntilReadable()

            // A detached view makes this a no-op, yet loadData still returns true.
            view?.showCard(
                logo = url,
                number = cardNumber,
                name = name,
                expiry = validUntil
            )
        } // Card is not activated
        else {
            view?.showUnactivatedCard(
                logo = url,
                name = name
            )
        }

        return true
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun onClose() {
        view?.exit()
    }

    override fun onMenuClick() {
        view?.showMenu()
    }

    /**
     * Returns the Job so the caller can wait for or cancel the unlink.
     */
    override fun onUnlink(): Job {
        return GlobalScope.launch(Dispatchers.Main + job) {
            // Unlink can be triggered before loadData has set both fields, and reading an unset
            // lateinit would throw.
            if (!::user.isInitialized || !::membercard.isInitialized) return@launch
            val firstname = user.firstname ?: return@launch
            val lastname = user.lastname ?: return@launch
            val cardNumber = membercard.cardnumber

            // Unlink card with "empty" validationlayer
            val response = api.unlinkCard(
                firstname = firstname,
                lastname = lastname,
                validationlayer = "",
                cardNumber = cardNumber.toString()
            )

            // A null response also counts as a failure.
            if (response?.isSuccessful == true) {
                view?.broadcastMembercardRemoved()
                view?.exit()
            } else {
                view?.showError(context.getString(R.string.error_unlink_card))
            }
        }
    }
}

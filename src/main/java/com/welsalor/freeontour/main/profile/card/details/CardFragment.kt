/*
 * Shows a customer card screen and passes its user actions to an injected presenter, as the view
 * side of the CardMvp contract. onViewCreated wires the toolbar menu and the offer button to
 * presenter calls, then attaches the fragment to the presenter. The presenter then calls back into
 * showAddCard, showUnactivatedCard or showCard, which switch between the no-card and card layouts
 * and set the toolbar menu. Adding, editing and removing a card are announced to other components
 * through broadcasts.
 */
package com.welsalor.freeontour.main.profile.card.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.showSheetMenu
import com.welsalor.freeontour.extensions.toast
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.appbar.AppBarLayout
import org.koin.android.ext.android.inject

class CardFragment : BaseFragment(), CardMvp.View {

    /**
     * Koin resolves this lazily on first access, so a CardMvp.Presenter binding must exist before
     * onViewCreated uses it.
     */
    override val presenter: CardMvp.Presenter by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.item_card_wrapped, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<AppBarLayout>(R.id.app_bar_card)?.show(true)

        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.title_customer_card)
            // One listener serves both menus the show methods can inflate, and it returns true for
            // every item, so unmatched ids are consumed as well.
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.action_add -> presenter.onAddCard()
                    R.id.action_unlink -> presenter.showUnlinkMenu()
                }
                true
            }
        }

        // Offer button
        view.findViewById<Button>(R.id.button_profile_card_offer)?.setOnClickListener{
            presenter.onAddCard()
        }

        view.findViewById<TextViewCompat>(R.id.text_profile_card_title).show(false)

        // Standard setup
        presenter.onAttach(this)
    }

    override fun showAddCard() {
        view?.findViewById<Toolbar>(R.id.toolbar)?.inflateMenu(R.menu.menu_card_add)
        view?.findViewById<View>(R.id.item_profile_no_card)?.show(true)
        view?.findViewById<View>(R.id.item_profile_card)?.show(false)
    }

    /**
     * The number and expiry come from placeholder string resources, and the greyed-out overlay
     * then marks the card as not active.
     */
    override fun showUnactivatedCard(logo: String?, name: String) {
        // Generate the member card
        val number = getString(R.string.membercard_default_number)
        val expiry = getString(R.string.membercard_default_expiry)
        showCard(logo, number, name, expiry)

        // And show that it is not yet active
        view?.findViewById<View>(R.id.item_profile_card)?.findViewById<View>(R.id.profile_card_greyed_out)?.show(true)
    }

    override fun showCard(logo: String?, number: String, name: String, expiry: String) {
        // Change toolbar image for edit and delete
        view?.findViewById<Toolbar>(R.id.toolbar)?.inflateMenu(R.menu.menu_card_edit)

        // Show card, hide no card
        view?.findViewById<View>(R.id.item_profile_no_card)?.show(false)
        view?.findViewById<View>(R.id.item_profile_card)?.show(true)

        // Set number, name, expiry
        view?.findViewById<View>(R.id.item_profile_card)?.findViewById<TextViewCompat>(R.id.text_profile_card_number)?.text = number
        view?.findViewById<View>(R.id.item_profile_card)?.findViewById<TextViewCompat>(R.id.text_profile_card_name)?.text = name
        view?.findViewById<View>(R.id.item_profile_card)?.findViewById<TextViewCompat>(R.id.text_profile_card_expiry)?.text = expiry

        // Set card image
        view?.findViewById<View>(R.id.item_profile_card)?.findViewById<ImageView>(R.id.image_profile_card_brand)?.also {
            // Glide is given this fragment, so the request follows the fragment's lifecycle; logo
            // may be null.
            GlideApp.with(this).load(logo)
                .placeholder(0)
                .error(0)
                .into(it)
        }
    }

    override fun onAddCard(){
        // Add and edit send the same action and differ only in bundle_add_card: true for add,
        // false for edit. Nothing is sent while the fragment has no context.
        context?.broadcast("action_card_click"){
            putExtra("bundle_add_card", true)
        }
    }

    override fun onEditCard(){
        context?.broadcast("action_card_click"){
            putExtra("bundle_add_card", false)
        }
    }

    override fun broadcastMembercardRemoved() {
        context?.broadcast("action_card_show")
    }

    override fun showError(message: String) {
        context?.toast(message)
    }

    override fun showMenu(){
        // Whichever sheet item is picked, the callback calls onUnlinkCard without checking the
        // item.
        context?.showSheetMenu(menuId = R.menu.menu_card_edit){
            presenter.onUnlinkCard()
            return@showSheetMenu true
        }
    }

}

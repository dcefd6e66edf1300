/*
 * Shows the bonus tab for a camping: low and high season discount texts, plus one of the
 * member-card prompts. The presenter comes from Koin, is attached first and then given the camping
 * id, and it calls the View setters to reveal only the parts that have data. While the fragment is
 * started, a receiver for the membercard-changed action tells the presenter to refresh, and both
 * add-card buttons ask the presenter, which may respond with showAddCardForm.
 */
package com.welsalor.freeontour.main.places.details.bonus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.main.profile.card.add.AddCardFragment
import kotlinx.android.synthetic.main.fragment_camping_bonus.*
import org.koin.android.ext.android.inject

class CampingBonusFragment : BaseFragment(), CampingBonusMvp.View {

    override val presenter: CampingBonusMvp.Presenter by inject()

    /**
     * Both the intent and the context are ignored; receiving the broadcast is the only signal
     * needed.
     */
    private val membercardReceiver = broadcastReceiver { _, _ ->
        presenter.onMembercardChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camping_bonus, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The apply button and the offer button inside the no-card item lead to the same presenter
        // action.
        view.findViewById<Button>(R.id.button_apply).setOnClickListener { presenter.onAddCard() }
        view.findViewById<View>(R.id.item_camping_bonus_no_card).apply {
            val button: Button = findViewById(R.id.button_profile_card_offer)
            button.setOnClickListener { presenter.onAddCard() }
        }

        presenter.onAttach(this)
        // This is null only when there are no arguments; a missing key yields 0, which is still
        // passed on.
        val campingId = arguments?.getLong("bundle_camping_pitch_id")
        if (campingId != null) {
            presenter.setCampingId(campingId)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so changes are heard only while the tab is started.
        context?.register(membercardReceiver, "action_membercard_changed")
    }

    override fun onStop() {
        super.onStop()
        context?.unregister(membercardReceiver)
    }

    /**
     * Exiting finishes the whole host activity, not just this tab.
     */
    override fun exit() {
        activity?.finish()
    }

    /**
     * The synthetic views are accessed with safe calls, so calls made after the view is gone do
     * nothing.
     */
    override fun setTitle(titleText: String) {
        description?.text = titleText
        description?.show(true)
        title?.show(true)
    }

    override fun setTitleLowSeasonVisible() {
        low_season_title?.show(true)

    }

    override fun setTitleHighSeasonVisible() {
        high_season_title?.show(true)
    }

    override fun setDiscountLowSeason(text: String) {
        low_season_discount?.text = text
        low_season_discount?.show(true)
    }

    override fun setDiscountLabelLowSeason(label: String) {
        low_season_label?.text = label
        low_season_label?.show(true)
    }

    override fun setDiscountInfoLowSeason(info: String) {
        low_season_info?.text = info
        low_season_info?.show(true)
    }

    override fun setDiscountHighSeason(text: String) {
        high_season_discount?.text = text
        high_season_discount?.show(true)

    }

    override fun setDiscountLabelHighSeason(label: String) {
        high_season_label?.text = label
        high_season_label?.show(true)
    }

    override fun setDiscountInfoHighSeason(info: String) {
        high_season_info?.text = info
        high_season_info?.show(true)
    }

    /**
     * Together with showAddCard and hideAddCard, this picks one of three states: the apply prompt,
     * the no-card offer item, or neither.
     */
    override fun showAddCardButton() {
        description_member_card?.show(true)
        button_apply?.show(true)
        item_camping_bonus_no_card?.show(false)
    }

    override fun showAddCard() {
        description_member_card?.show(false)
        button_apply?.show(false)
        item_camping_bonus_no_card?.show(true)

    }

    override fun hideAddCard() {
        description_member_card?.show(false)
        button_apply?.show(false)
        item_camping_bonus_no_card?.show(false)
    }

    override fun showAddCardForm() {
        // Shown through this fragment's fragmentManager with a null tag; nothing happens when the
        // fragment is detached.
        fragmentManager?.let { AddCardFragment().show(it, null) }
    }

    override fun hideDivider() {
        divider_camping_bonus?.show(false)
    }

}

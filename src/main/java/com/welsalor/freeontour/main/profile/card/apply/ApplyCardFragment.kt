/*
 * Presents a full-screen dialog form for applying for a customer card and passes every user input
 * to an injected presenter, which decides what the view shows. onCreateView wires text changes,
 * taps, switches and the apply button to presenter callbacks, and onViewCreated then attaches this
 * view to the presenter. The presenter calls back through the View methods: setters fill fields,
 * list setters build dropdown popups that the matching show methods open later, and error methods
 * mark fields and move focus. When it finishes, the presenter either announces the added card with
 * a toast and a broadcast, or opens a confirmation dialog while this one closes.
 */
package com.welsalor.freeontour.main.profile.card.apply

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ListPopupWindow

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkDialogFragment
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.createPopupWindow
import com.welsalor.freeontour.extensions.openUrl
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.extensions.toast
import com.welsalor.freeontour.main.profile.card.confirm.ConfirmationFragment
import com.welsalor.freeontour.utils.setGdprClickableLinks
import com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_apply_card_old.view.*
import org.koin.android.ext.android.inject

/**
 * Acts only as the passive View: it holds no form data itself, and each value the user picks goes
 * back to the presenter, which echoes it into the field through the setters.
 */
class ApplyCardFragment : BaseNetworkDialogFragment(), ApplyCardMvp.View {

    /**
     * Resolved through Koin on first access, so the listeners set up in onCreateView reach the
     * same presenter instance that onAttach later receives.
     */
    override val presenter by inject<ApplyCardMvp.Presenter>()

    /**
     * Each popup stays null until the presenter supplies its list, or until gender is first
     * requested, so a show call made before that does nothing.
     */
    private var popupBrands: ListPopupWindow? = null
    private var popupGender: ListPopupWindow? = null
    private var popupCountry: ListPopupWindow? = null
    private var popupDealer: ListPopupWindow? = null
    private var popupPhoneCountry: ListPopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The style has to be set in onCreate, before the dialog is built, for the full-screen
        // theme to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_apply_card_old, container,
            false).apply {

            toolbar.setTitle(R.string.title_customer_card_apply)
            toolbar.setNavigationIcon(R.drawable.ic_close)
            // Closing is routed through the presenter rather than dismissing here, so the
            // presenter decides when exit is called.
            toolbar.setNavigationOnClickListener { presenter.onClose() }

            // Picker-style fields report taps, and the presenter responds with a show call.
            // Free-text fields report each text change as it happens.
            edit_apply_card_brand.setOnClickListener { presenter.onBrandsClicked() }
            edit_apply_card_model.afterTextChanged { presenter.onModelChanged(it) }
            edit_apply_card_gender.setOnClickListener { presenter.onGenderClicked() }
            edit_apply_card_first_name.afterTextChanged { presenter.onFirstNameChanged(it) }
            edit_apply_card_last_name.afterTextChanged { presenter.onLastNameChanged(it) }
            edit_apply_card_birthday.setOnClickListener { presenter.onBirthdayClicked() }
            edit_apply_card_email.afterTextChanged { presenter.onEmailChanged(it) }
            edit_apply_card_street.afterTextChanged { presenter.onStreetChanged(it) }
            edit_apply_card_street_no.afterTextChanged { presenter.onStreetNumberChanged(it) }
            edit_apply_card_postal_code.afterTextChanged { presenter.onPostalCodeChanged(it) }
            edit_apply_card_city.afterTextChanged { presenter.onCityChanged(it) }
            edit_apply_card_country.setOnClickListener { presenter.onCountryClicked() }
            edit_apply_card_phone_country.setOnClickListener { presenter.onPhoneCountryClicked() }
            edit_apply_card_phone.afterTextChanged { presenter.onPhoneChanged(it) }
            edit_apply_card_chassis_no.afterTextChanged { presenter.onChassisNumberChanged(it) }
            edit_apply_card_serial_no.afterTextChanged { presenter.onSerialNumberChanged(it) }
            edit_apply_card_year.setOnClickListener { presenter.onYearClicked() }
            edit_apply_card_dealer.setOnClickListener { presenter.onDealerClicked() }
            switch_newsletter.setOnCheckedChangeListener { _, checked ->
                presenter.onNewsletterToggled(checked)
            }
            switch_do_not_track.setOnCheckedChangeListener { _, checked ->
                presenter.onDoNotTrackToggled(checked)
            }

            // Without a LinkMovementMethod, clickable spans in this text would not react to taps.
            text_gdpr_1.movementMethod = LinkMovementMethod.getInstance()
            // Link setup needs the host activity, so it is skipped when the fragment is not
            // attached.
            activity?.let { setGdprClickableLinks(it, text_gdpr_1) }

            button_apply_card_apply.setOnClickListener { presenter.onApplyNow() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attaching after the view exists matters because the setters dereference view with !!,
        // which would throw if the presenter called them earlier.
        presenter.onAttach(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {

            // The title bar must be removed before the dialog's content is set, which
            // DialogFragment does after this method returns.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

    override fun exit() = dismiss()

    override fun showProgress(show: Boolean) {
        // When there is no view, the safe calls make this do nothing.
        view?.progress_apply_card?.show(show)
    }

    /**
     * A null message clears the error. Brand is picked from a popup, so no focus is requested
     * here.
     */
    override fun onBrandError(message: String?) {
        view?.text_input_apply_card_brand?.error = message
    }

    /**
     * Same pattern for each text field: the message is shown on the input layout, null clears it,
     * and focus moves only when there is an error to show.
     */
    override fun onFirstNameError(message: String?) {
        view?.text_input_apply_card_first_name?.error = message
        message?.let { view?.edit_apply_card_first_name?.requestFocus() }
    }

    override fun onLastNameError(message: String?) {
        view?.text_input_apply_card_last_name?.error = message
        message?.let { view?.edit_apply_card_last_name?.requestFocus() }
    }

    override fun onEmailError(message: String?) {
        view?.text_input_apply_card_email?.error = message
        message?.let { view?.edit_apply_card_email?.requestFocus() }
    }

    override fun onPhoneError(message: String?) {
        view?.text_input_apply_card_phone?.error = message
        message?.let { view?.edit_apply_card_phone?.requestFocus() }
    }

    override fun onStreetError(message: String?) {
        view?.text_input_apply_card_street?.error = message
        message?.let { view?.edit_apply_card_street?.requestFocus() }
    }

    override fun onStreetNumberError(message: String?) {
        view?.text_input_apply_card_street_no?.error = message
        message?.let { view?.edit_apply_card_street_no?.requestFocus() }
    }

    override fun onCityError(message: String?) {
        view?.text_input_apply_card_city?.error = message
        message?.let { view?.edit_apply_card_city?.requestFocus() }
    }

    override fun onPostalCodeError(message: String?) {
        view?.text_input_apply_card_postal_code?.error = message
        message?.let { view?.edit_apply_card_postal_code?.requestFocus() }
    }

    override fun onCountryError(message: String?) {
        view?.text_input_apply_card_country?.error = message
        message?.let { view?.edit_apply_card_city?.requestFocus() }
    }

    override fun onPhoneCountryError(message: String?) {
        view?.text_input_apply_card_phone_country?.error = message
        message?.let { view?.edit_apply_card_phone?.requestFocus() }
    }

    override fun onGenderError(message: String?) {
        view?.text_input_apply_card_gender?.error = message
        // Focus goes to the input layout rather than the edit field, because gender is chosen from
        // a popup.
        message?.let { view?.text_input_apply_card_gender?.requestFocus() }
    }

    override fun onBirthdayError(message: String?) {
        view?.text_input_apply_card_birthday?.error = message
        message?.let { view?.edit_apply_card_last_name?.requestFocus() }
    }

    override fun showBrandsDropdown() {
        popupBrands?.show()
    }

    override fun showGenderDropdown() {
        // Unlike the other popups, gender comes from a fixed string resource, so it is built
        // lazily on first request and reused afterwards.
        if (popupGender == null) {
            popupGender = context?.createPopupWindow(
                view!!.edit_apply_card_gender,
                resources.getStringArray(R.array.genders_limited)
            ) { presenter.onGenderChanged(it) }
        }
        popupGender?.show()
    }

    override fun showBirthdayPicker() {
        // The picker opens on today's month and day but in 1985. Only the year is overridden.
        val currentDate = Calendar.getInstance().apply {
            set(Calendar.YEAR, 1985)
        }
        context?.also {
            // The month from the dialog is zero-based, like Calendar.MONTH, so it is passed
            // through unchanged. The new Calendar keeps the current time of day, and only year,
            // month and day are replaced.
            DatePickerDialog(it, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                presenter.onBirthdayPicked(Calendar.getInstance().apply {
                    set(Calendar.YEAR, year)
                    set(Calendar.MONTH, month)
                    set(Calendar.DAY_OF_MONTH, dayOfMonth)
                })
            },
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
    }

    override fun showCountryDropdown() {
        popupCountry?.show()
    }

    override fun showPhoneCountryDropdown() {
        popupPhoneCountry?.show()
    }

    override fun showYearPicker(year: Int) {
        context?.also {
            val currentDate = Calendar.getInstance()
            // The range runs from 1950 up to the current calendar year. The start value is the
            // year the presenter passes in.
            val picker =
                MaterialNumberPicker(
                    context = it,
                    minValue = 1950,
                    maxValue = currentDate.get(Calendar.YEAR),
                    value = year
                )
            // The picker value is read only when the user confirms; cancel just closes the dialog
            // without calling the presenter.
            AlertDialog.Builder(it)
                .setTitle(R.string.hint_year)
                .setView(picker)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_confirm) { _, _ -> presenter.onYearPicked(picker.value) }
                .show()
        }
    }

    override fun showDealerDropdown() {
        popupDealer?.show()
    }

    override fun setBrands(brands: List<String>) {
        // Each call builds a fresh popup anchored to the brand field and replaces the reference,
        // so showBrandsDropdown uses the latest list. If there is no context, the field becomes
        // null.
        popupBrands = context?.createPopupWindow(
            view!!.edit_apply_card_brand,
            brands
        ) { presenter.onBrandChanged(it) }
    }

    override fun setBrand(brand: String?) {
        // Passing null to setText clears the field.
        view!!.edit_apply_card_brand.setText(brand)
    }

    override fun setGender(gender: String) {
        view!!.edit_apply_card_gender.setText(gender)
    }

    override fun setCountries(countries: List<String>) {
        // Built the same way as the brand popup: a selection goes to onCountryChanged, and
        // showCountryDropdown uses the latest instance.
        popupCountry = context?.createPopupWindow(
            view!!.edit_apply_card_country,
            countries
        ) { presenter.onCountryChanged(it) }
    }

    override fun setCountry(country: String?) {
        view!!.edit_apply_card_country.setText(country)
    }

    override fun setPhoneCountries(countries: List<String>) {
        popupPhoneCountry = context?.createPopupWindow(
            view!!.edit_apply_card_phone_country,
            countries
        ) { presenter.onPhoneCountryChanged(it) }
    }

    override fun setPhoneCountry(phoneCountry: String?) {
        view!!.edit_apply_card_phone_country.setText(phoneCountry)
    }

    override fun setDealers(dealers: List<String>) {
        // The dealer popup is rebuilt on every call, and the chosen dealer string goes back
        // through onDealerChanged.
        popupDealer = context?.createPopupWindow(view!!.edit_apply_card_dealer, dealers) {
            presenter.onDealerChanged(it)
        }
    }

    override fun setDealer(dealer: String?) {
        view!!.edit_apply_card_dealer.setText(dealer)
    }

    /**
     * The birthday arrives already formatted by the presenter; this only displays it.
     */
    override fun setBirthday(dayMonthYear: String) {
        view!!.edit_apply_card_birthday.setText(dayMonthYear)
    }

    override fun setYear(year: String) {
        view!!.edit_apply_card_year.setText(year)
    }

    override fun setModel(model: String) {
        view!!.edit_apply_card_model.setText(model)
    }

    override fun setFirstName(firstName: String) {
        view!!.edit_apply_card_first_name.setText(firstName)
    }

    override fun setLastName(lastName: String) {
        view!!.edit_apply_card_last_name.setText(lastName)
    }

    override fun setEmail(email: String) {
        view!!.edit_apply_card_email.setText(email)
    }

    /**
     * Opening the URL needs the activity, and nothing happens when the fragment is detached.
     */
    override fun openConditions(url: String) {
        activity?.openUrl(url)
    }

    /**
     * Closes whichever popups exist, and ones never built are skipped. This keeps a popup from
     * staying open after the form moves on.
     */
    override fun dismissPopups() {
        popupGender?.dismiss()
        popupBrands?.dismiss()
        popupCountry?.dismiss()
        popupPhoneCountry?.dismiss()
        popupDealer?.dismiss()
    }

    override fun broadcastMembercardAdded() {
        context?.toast(R.string.message_card_added_successfully)
        // The broadcast action tells receivers registered for it that the member card list has
        // changed.
        context?.broadcast("action_membercard_changed")
    }

    override fun showGenericError(messageId: Int) {
        context?.toast(messageId)
    }

    /**
     * Server messages use a snackbar, while generic errors above use a toast built from a string
     * resource id.
     */
    override fun onServerError(message: String) = snack(message)

    override fun showConfirmation() {
        activity?.supportFragmentManager?.also {
            // The confirmation is shown through the activity's fragment manager rather than this
            // dialog's child manager, so it stays open after exit dismisses this fragment on the
            // next line.
            ConfirmationFragment().show(it, null)
        }
        exit()
    }
}

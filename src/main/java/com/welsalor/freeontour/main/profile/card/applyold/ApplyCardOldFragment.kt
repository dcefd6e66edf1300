/*
 * Shows a full-screen dialog with a card application form (brand, model, personal details,
 * address, phone, chassis and serial numbers, year, dealer, newsletter and tracking switches) and
 * acts as the passive view of an MVP pair. Each edit, click and toggle is forwarded to the
 * presenter, which decides what happens and calls back through the View methods to fill fields,
 * show field errors, open pickers or popups, and report the result. onCreateView wires every
 * listener before onViewCreated attaches the presenter, so callbacks the presenter makes right
 * away find a complete layout. The brand, country, phone-country and dealer popups exist only
 * after the presenter supplies their lists through the matching set method. On success the screen
 * either shows a toast and sends a broadcast, or opens a confirmation dialog and dismisses itself.
 */
package com.welsalor.freeontour.main.profile.card.applyold

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.ProgressBar
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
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
import com.welsalor.freeontour.views.TextViewCompat
import com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar
import org.koin.android.ext.android.inject

/**
 * The apply card screen
 */
class ApplyCardOldFragment : BaseNetworkDialogFragment(), ApplyCardOldMvp.View {

    /**
     * Declared as an override, so the base class relies on this presenter too; Koin resolves it
     * lazily on first access, which happens in onViewCreated or in the first listener that fires.
     */
    override val presenter: ApplyCardOldMvp.Presenter by inject()

    /**
     * Null until first requested in showGenderDropdown, then kept and reused for later requests.
     */
    private var popupGender: ListPopupWindow? = null
    /**
     * This popup and the three below are null until the presenter calls setPhoneCountries,
     * setBrands, setCountries or setDealers; until then the matching show call does nothing.
     */
    private var popupPhoneCountry: ListPopupWindow? = null
    private var popupBrands: ListPopupWindow? = null
    private var popupCountry: ListPopupWindow? = null
    private var popupDealer: ListPopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate layout
        val view =
            inflater.inflate(R.layout.fragment_apply_card_old, container, false)

        // Setup title, navigation on user clicks
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.title_customer_card_apply)
        toolbar.setNavigationIcon(R.drawable.ic_close)
        // Closing goes through the presenter instead of calling dismiss directly, so the presenter
        // decides whether and when to call exit().
        toolbar.setNavigationOnClickListener { presenter.onClose() }

        // Brand, gender, birthday, country, phone country, year and dealer react to clicks and let
        // the presenter open a picker; free-text fields report each change through
        // afterTextChanged instead.
        view.findViewById<EditText>(R.id.edit_apply_card_brand)
            .setOnClickListener {
                presenter.onBrandsClicked()
            }

        view.findViewById<EditText>(R.id.edit_apply_card_model).afterTextChanged {
            presenter.onModelChanged(it)
        }

        view.findViewById<EditText>(R.id.edit_apply_card_gender)
            .setOnClickListener {
                presenter.onGenderClicked()
            }

        view.findViewById<EditText>(R.id.edit_apply_card_first_name).afterTextChanged {
            presenter.onFirstNameChanged(it)
        }

        view.findViewById<EditText>(R.id.edit_apply_card_last_name).afterTextChanged {
            presenter.onLastNameChanged(it)
        }

        view.findViewById<EditText>(R.id.edit_apply_card_birthday)
            .setOnClickListener {
                presenter.onBirthdayClicked()
            }

        view.findViewById<EditText>(R.id.edit_apply_card_email).afterTextChanged {
            presenter.onEmailChanged(it)
        }

        view.findViewById<EditText>(R.id.edit_apply_card_street).afterTextChanged {
            presenter.onStreetChanged(it)
        }

        view.findViewById<EditText>(R.id.edit_apply_card_street_no).afterTextChanged {
            presenter.onStreetNumberChanged(it)
        }

        view.findViewById<EditText>(R.id.edit_apply_card_postal_code).afterTextChanged {
            presenter.onPostalCodeChanged(it)
        }

        view.findViewById<EditText>(R.id.edit_apply_card_city).afterTextChanged {
            presenter.onCityChanged(it)
        }

        view.findViewById<EditText>(R.id.edit_apply_card_country)
            .setOnClickListener {
                presenter.onCountryClicked()
            }

        view.findViewById<EditText>(R.id.edit_apply_card_phone_country)
            .setOnClickListener {
                presenter.onPhoneCountryClicked()
            }

        view.findViewById<EditText>(R.id.edit_apply_card_phone).afterTextChanged {
            presenter.onPhoneChanged(it)
        }

        view.findViewById<EditText>(R.id.edit_apply_card_chassis_no).afterTextChanged {
            presenter.onChassisNumberChanged(it)
        }

        view.findViewById<EditText>(R.id.edit_apply_card_serial_no).afterTextChanged {
            presenter.onSerialNumberChanged(it)
        }

        view.findViewById<EditText>(R.id.edit_apply_card_year)
            .setOnClickListener {
                presenter.onYearClicked()
            }

        view.findViewById<EditText>(R.id.edit_apply_card_dealer)
            .setOnClickListener {
                presenter.onDealerClicked()
            }

        // This listener reports only changes, so the presenter never learns the switch's starting
        // state from this screen.
        view.findViewById<Switch>(R.id.switch_newsletter)
            .setOnCheckedChangeListener { _, isChecked ->
                presenter.onNewsletterToggled(isChecked)
            }

        view.findViewById<Switch>(R.id.switch_do_not_track)
            .setOnCheckedChangeListener { _, isChecked ->
                presenter.onDoNotTrackToggled(isChecked)
            }

        // Setup GDPR section
        view.findViewById<TextViewCompat>(R.id.text_gdpr_1).movementMethod =
            LinkMovementMethod.getInstance()
        // The links need both the LinkMovementMethod set above and the clickable links built here;
        // when the fragment has no activity the links are not set up.
        activity?.let { setGdprClickableLinks(it, view.findViewById<TextViewCompat>(R.id.text_gdpr_1)) }

        view.findViewById<Button>(R.id.button_apply_card_apply).setOnClickListener {
            presenter.onApplyNow()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching after onCreateView means every listener is already wired and requireView()
        // works in any callback the presenter makes during attach.
        presenter.onAttach(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the platform title bar so the layout's own toolbar is the only header.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    // region Presenter callback

    override fun exit() {
        dismiss()
    }

    override fun showProgress(show: Boolean) {
        // This callback and all the error callbacks use view?, so they do nothing once the view is
        // gone; the set methods below use requireView() and would throw instead.
        view?.findViewById<ProgressBar>(R.id.progress_apply_card)?.show(show)
    }

    override fun onBrandError(message: String?) {
        // Unlike the other error callbacks, a brand error only sets the message and never moves
        // focus.
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_brand)?.error = message
    }

    override fun onFirstNameError(message: String?) {
        // A null message clears the error and leaves focus alone; a non-null one shows it and
        // focuses the field, so when several errors arrive in a row the last non-null one ends up
        // focused.
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_first_name)?.error = message
        if (message != null) view?.findViewById<EditText>(R.id.edit_apply_card_first_name)?.requestFocus()
    }

    override fun onLastNameError(message: String?) {
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_last_name)?.error = message
        if (message != null) view?.findViewById<EditText>(R.id.edit_apply_card_last_name)?.requestFocus()
    }

    override fun onEmailError(message: String?) {
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_email)?.error = message
        if (message != null) view?.findViewById<EditText>(R.id.edit_apply_card_email)?.requestFocus()
    }

    override fun onPhoneError(message: String?) {
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_phone)?.error = message
        if (message != null) view?.findViewById<EditText>(R.id.edit_apply_card_phone)?.requestFocus()
    }

    override fun onStreetError(message: String?) {
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_street)?.error = message
        if (message != null) view?.findViewById<EditText>(R.id.edit_apply_card_street)?.requestFocus()
    }

    override fun onStreetNumberError(message: String?) {
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_street_no)?.error = message
        if (message != null) view?.findViewById<EditText>(R.id.edit_apply_card_street_no)?.requestFocus()
    }

    override fun onCityError(message: String?) {
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_city)?.error = message
        if (message != null) view?.findViewById<EditText>(R.id.edit_apply_card_city)?.requestFocus()
    }

    override fun onPostalCodeError(message: String?) {
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_postal_code)?.error = message
        if (message != null) view?.findViewById<EditText>(R.id.edit_apply_card_postal_code)?.requestFocus()
    }

    override fun onCountryError(message: String?) {
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_country)?.error = message
        if (message != null) view?.findViewById<EditText>(R.id.edit_apply_card_city)?.requestFocus()
    }

    override fun onPhoneCountryError(message: String?) {
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_phone_country)?.error =
            message
        if (message != null) view?.findViewById<EditText>(R.id.edit_apply_card_phone)?.requestFocus()
    }

    override fun onGenderError(message: String?) {
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_gender)?.error = message
        if (message != null) view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_gender)?.requestFocus()
    }

    override fun onBirthdayError(message: String?) {
        view?.findViewById<TextInputLayout>(R.id.text_input_apply_card_birthday)?.error = message
        if (message != null) view?.findViewById<EditText>(R.id.edit_apply_card_last_name)?.requestFocus()
    }

    override fun showBrandsDropdown() {
        popupBrands?.show()
    }

    override fun showGenderDropdown() {
        // Built on first use from a fixed resource array anchored to the gender field; the
        // selection goes to presenter.onGenderChanged.
        if (popupGender == null)
            popupGender =
                context?.createPopupWindow(
                    requireView().findViewById(R.id.edit_apply_card_gender),
                    resources.getStringArray(R.array.genders_limited)
                ) {
                    presenter.onGenderChanged(it)
                }
        popupGender?.show()
    }

    override fun showBirthdayPicker() {
        // Use the current time as the default values
        val instance = Calendar.getInstance()
        val year = instance.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed on unchanged;
        // in March this is 2.
        val month = instance.get(Calendar.MONTH)
        val day = instance.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and show it
        context?.let {
            DatePickerDialog(
                it,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, monthOfYear)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    presenter.onBirthdayPicked(calendar)
                },
                year,
                month,
                day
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
        context?.let {
            val calendar = Calendar.getInstance()
            // The picker runs from 1950 to the current year and starts at the year the presenter
            // passes; editable = false means the value can only be scrolled, not typed.
            val numberPicker = MaterialNumberPicker(
                it,
                1950,
                calendar.get(Calendar.YEAR),
                year,
                editable = false
            )
            // The picked value is read only when Confirm is pressed; Cancel passes null as its
            // listener, so nothing reaches the presenter.
            AlertDialog.Builder(it)
                .setTitle(R.string.hint_year)
                .setView(numberPicker)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_confirm) { _, _ ->
                    presenter.onYearPicked(numberPicker.value)
                }
                .show()
        }
    }

    override fun showDealerDropdown() {
        popupDealer?.show()
    }

    override fun setBrands(brands: List<String>) {
        // Each call builds a new popup and replaces the stored reference, so the latest brand list
        // is the one shown; the chosen entry goes to presenter.onBrandChanged. The same pattern is
        // used for countries, phone countries and dealers.
        popupBrands = context?.createPopupWindow(
            requireView().findViewById(R.id.edit_apply_card_brand),
            brands
        ) { presenter.onBrandChanged(it) }
    }

    override fun setBrand(brand: String?) {
        // A null brand is passed straight to setText, like the country, phone-country and dealer
        // setters below.
        requireView().findViewById<EditText>(R.id.edit_apply_card_brand).setText(brand)
    }

    override fun setGender(gender: String) {
        requireView().findViewById<EditText>(R.id.edit_apply_card_gender).setText(gender)
    }

    override fun setCountries(countries: List<String>) {
        popupCountry = context?.createPopupWindow(
            requireView().findViewById(R.id.edit_apply_card_country),
            countries
        ) { presenter.onCountryChanged(it) }
    }

    override fun setCountry(country: String?) {
        requireView().findViewById<EditText>(R.id.edit_apply_card_country).setText(country)
    }

    override fun setPhoneCountries(countries: List<String>) {
        popupPhoneCountry = context?.createPopupWindow(
            requireView().findViewById(R.id.edit_apply_card_phone_country),
            countries
        ) { presenter.onPhoneCountryChanged(it) }
    }

    override fun setPhoneCountry(phoneCountry: String?) {
        requireView().findViewById<EditText>(R.id.edit_apply_card_phone_country).setText(phoneCountry)
    }

    override fun setDealers(dealers: List<String>) {
        popupDealer = context?.createPopupWindow(
            requireView().findViewById(R.id.edit_apply_card_dealer),
            dealers
        ) { presenter.onDealerChanged(it) }
    }

    override fun setDealer(dealer: String?) {
        requireView().findViewById<EditText>(R.id.edit_apply_card_dealer).setText(dealer)
    }

    override fun setBirthday(dayMonthYear: String) {
        // Shows the text exactly as the presenter formats it; this screen does no date formatting
        // of its own.
        requireView().findViewById<EditText>(R.id.edit_apply_card_birthday).setText(dayMonthYear)
    }

    override fun setYear(year: String) {
        requireView().findViewById<EditText>(R.id.edit_apply_card_year).setText(year)
    }

    override fun setModel(model: String) {
        // Calling setText here also runs the field's afterTextChanged listener if that extension
        // uses a text watcher, so the presenter may get a change event back for a value it set
        // itself.
        requireView().findViewById<EditText>(R.id.edit_apply_card_model).setText(model)
    }

    override fun setFirstName(firstName: String) {
        requireView().findViewById<EditText>(R.id.edit_apply_card_first_name).setText(firstName)
    }

    override fun setLastName(lastName: String) {
        requireView().findViewById<EditText>(R.id.edit_apply_card_last_name).setText(lastName)
    }

    override fun setEmail(email: String) {
        requireView().findViewById<EditText>(R.id.edit_apply_card_email).setText(email)
    }

    override fun openConditions(url: String) {
        // Opening needs an activity; without one the request is dropped.
        activity?.openUrl(url)
    }

    override fun dismissPopups() {
        // Dismisses every popup that has been built; popups that are still null are skipped.
        popupGender?.dismiss()
        popupBrands?.dismiss()
        popupCountry?.dismiss()
        popupPhoneCountry?.dismiss()
        popupDealer?.dismiss()
    }

    override fun broadcastMembercardAdded() {
        // Show a toast
        context?.toast(R.string.message_card_added_successfully)

        // Notify listeners that the member card changed
        context?.broadcast("action_membercard_changed")
    }

    override fun showGenericError(messageId: Int) {
        // messageId is a string resource id, not message text.
        context?.toast(messageId)
    }

    override fun onServerError(message: String) {
        // Server messages appear as a snackbar, while generic errors appear as a toast.
        snack(message)
    }

    override fun showConfirmation() {
        val dialog = ConfirmationFragment()
        // The confirmation is shown through the same fragment manager before this dialog is
        // dismissed; the !! throws if this fragment is no longer attached.
        dialog.show(fragmentManager!!, null)

        // Close this screen
        exit()
    }

    // endregion Presenter callback
}

/*
 * Runs the registration profile screen: it forwards every field's text changes, focus changes and
 * clicks to the injected presenter, and it turns the presenter's callbacks into field errors,
 * check icons, a progress bar and a language popup. Two flags link the callbacks. emailIsValid and
 * usernameIsValid are set by the valid and error callbacks. onUsernameValid opens the vehicle info
 * step only when Continue triggered the check and the email is already valid. In onViewCreated,
 * setLanguageOnStart calls presenter.onLanguageChanged before presenter.onAttach, so that call
 * reaches the presenter before it holds the view.
 */
package com.welsalor.freeontour.onboarding.register.profile

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.createPopupWindow
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.onboarding.register.vehicle_info.RegisterVehicleInfoFragment
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.textfield.TextInputLayout
import org.koin.android.ext.android.inject

/**
 * These are indices into ApiUser.supportedLanguages. Each one selects the label written into the
 * language field and is also the position passed to presenter.onLanguageChanged, the same kind of
 * position the popup reports.
 */
private const val LANGUAGE_GERMAN = 0
private const val LANGUAGE_DUTCH = 1
private const val LANGUAGE_ENGLISH = 2

/**
 * The tag under which the vehicle info fragment replaces this one in the container, so it can be
 * found by that name later.
 */
const val REGISTER_VEHICLE_INFO_FRAGMENT = "register_vehicle_info_fragment"

class RegisterProfileFragment :
    BaseFragment(), RegisterProfileMvp.View {

    /**
     * Koin resolves this lazily on first access, which here is the first listener registration or
     * the onAttach call.
     */
    override val presenter: RegisterProfileMvp.Presenter by inject()

    /**
     * Built on the first dropdown request and set back to null in onDestroyView, so a recreated
     * view builds a new popup anchored to its own language field.
     */
    private var popupLanguage: ListPopupWindow? = null

    /**
     * Both flags start false. A valid callback sets a flag to true and an error callback sets it
     * back to false. onUsernameValid reads emailIsValid, so Continue can only advance after this
     * instance has seen onEmailValid with no later onEmailError.
     */
    private var emailIsValid = false
    private var usernameIsValid = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_register_profile,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.button_register)

        // getDrawable may return null, so the tint uses a safe call. MULTIPLY with opaque black
        // turns every opaque pixel black and keeps the transparent areas.
        val backArrow = ContextCompat.getDrawable(requireContext(), R.drawable.zui_ic_back)

        backArrow?.setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                android.R.color.black
            ), PorterDuff.Mode.MULTIPLY
        )

        view.findViewById<Toolbar>(R.id.toolbar)
            .navigationIcon = backArrow

        // The navigation arrow and the Cancel button both finish the hosting activity instead of
        // popping only this fragment.
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            exit()
        }

        // The appended asterisk marks a required field. The same pattern repeats for password,
        // username, first name and last name.
        requireView().findViewById<TextInputLayout>(R.id.text_input_email).hint =
            "${resources.getString(R.string.hint_email)} *"
        requireView().findViewById<EditText>(R.id.edit_email)
            .afterTextChanged { email ->
                presenter.onEmailChanged(email)
            }

        requireView().findViewById<TextInputLayout>(R.id.text_input_password).hint =
            "${resources.getString(R.string.hint_password)} *"
        requireView().findViewById<EditText>(R.id.edit_password)
            .afterTextChanged { password ->
                presenter.onPasswordChanged(password)
            }

        requireView().findViewById<TextInputLayout>(R.id.text_input_username).hint =
            "${resources.getString(R.string.hint_username)} *"
        requireView().findViewById<EditText>(R.id.edit_username)
            ?.afterTextChanged { username ->
                presenter.onUsernameChanged(username)
            }

        requireView().findViewById<TextInputLayout>(R.id.text_input_first_name).hint =
            "${resources.getString(R.string.hint_first_name)} *"
        requireView().findViewById<EditText>(R.id.edit_first_name)
            .afterTextChanged { firstName ->
                presenter.onFirstNameChanged(firstName)
            }

        requireView().findViewById<TextInputLayout>(R.id.text_input_last_name).hint =
            "${resources.getString(R.string.hint_last_name)} *"
        requireView().findViewById<EditText>(R.id.edit_last_name)
            .afterTextChanged { lastName ->
                presenter.onLastNameChanged(lastName)
            }

        // The language field only opens the popup through the presenter. Typed text is not
        // forwarded the way it is for the other fields.
        requireView().findViewById<EditText>(R.id.edit_language)
            .setOnClickListener {
                presenter.onLanguageClicked()
            }

        // This must run after the views exist because it reads text_language. It runs before
        // onAttach below.
        setLanguageOnStart()

        // The listener fires both when the field gains focus and when it loses it. The raw
        // hasFocus value is passed through, so the presenter decides when a check is due.
        requireView().findViewById<EditText>(R.id.edit_username)
            ?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                presenter.checkUsername(hasFocus)
            }

        requireView().findViewById<EditText>(R.id.edit_email)
            .onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            presenter.checkEmail(hasFocus)
        }

        // Continue only starts the existence check. Navigation happens later, when the presenter
        // calls onUsernameValid(true).
        requireView().findViewById<TextViewCompat>(R.id.button_continue)
            .setOnClickListener {
                presenter.checkIfEmailAndUsernameExist()
            }

        requireView().findViewById<TextViewCompat>(R.id.button_cancel)
            .setOnClickListener {
                exit()
            }

        // Called last, after every listener is registered and the initial language has been set.
        presenter.onAttach(this)
    }

    override fun showProgress(show: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progress)?.show(show)
    }

    override fun exit() {
        activity?.finish()
    }

    override fun onNetworkError() {
        activity?.snack(R.string.error_no_internet)
    }

    override fun showLanguageDropdown() {
        // The popup is built once per view, anchored to the language field, and reused. With no
        // context it stays null, and show is skipped.
        if (popupLanguage == null) {
            popupLanguage = context?.createPopupWindow(
                requireView().findViewById<EditText>(R.id.edit_language),
                ApiUser.supportedLanguages
            ) { position ->
                presenter.onLanguageChanged(position)
            }
        }

        popupLanguage?.show()
    }

    override fun setLanguage(language: String) {
        requireView().findViewById<EditText>(R.id.edit_language).setText(language)
    }

    override fun dismissPopups() {
        popupLanguage?.dismiss()
    }

    /**
     * Dismissing before clearing the reference keeps the popup from staying on screen after the
     * field it is anchored to is gone.
     */
    override fun onDestroyView() {
        popupLanguage?.dismiss()
        popupLanguage = null
        super.onDestroyView()
    }

    /**
     * Clears the valid flag and the check icon so a stale check cannot stay visible and Continue
     * cannot navigate. A null message clears the displayed error.
     */
    override fun onUsernameError(message: String?, requestFocus: Boolean) {
        usernameIsValid = false
        hideCheckIcon(requireView().findViewById<EditText>(R.id.edit_username))
        requireView().findViewById<TextInputLayout>(R.id.text_input_username).error = message

        if (requestFocus) {
            requireView().findViewById<TextInputLayout>(R.id.text_input_username).requestFocus()
        }
    }

    override fun onFirstNameError(message: String?, requestFocus: Boolean) {
        requireView().findViewById<TextInputLayout>(R.id.text_input_first_name).error =
            message

        if (requestFocus) {
            requireView().findViewById<TextInputLayout>(R.id.text_input_first_name).requestFocus()
        }
    }

    override fun onLastNameError(message: String?, requestFocus: Boolean) {
        requireView().findViewById<TextInputLayout>(R.id.text_input_last_name).error =
            message

        if (requestFocus) {
            requireView().findViewById<TextInputLayout>(R.id.text_input_last_name).requestFocus()
        }
    }

    override fun onEmailError(message: String?, requestFocus: Boolean) {
        emailIsValid = false
        hideCheckIcon(requireView().findViewById<EditText>(R.id.edit_email))
        requireView().findViewById<TextInputLayout>(R.id.text_input_email).error =
            message

        if (requestFocus) {
            requireView().findViewById<TextInputLayout>(R.id.text_input_email).requestFocus()
        }
    }

    override fun onPasswordError(message: String?, requestFocus: Boolean) {
        requireView().findViewById<TextInputLayout>(R.id.text_input_password).error = message

        if (requestFocus) {
            requireView().findViewById<TextInputLayout>(R.id.text_input_password).requestFocus()
        }
    }

    /**
     * Unlike the other error callbacks, this one always requests focus and has no flag to opt out.
     */
    override fun onLanguageError(message: String?) {
        requireView().findViewById<TextInputLayout>(R.id.text_input_language).error =
            message

        requireView().findViewById<TextInputLayout>(R.id.text_input_language).requestFocus()
    }

    /**
     * Setting the flag is what later allows onUsernameValid to navigate.
     */
    override fun onEmailValid() {
        emailIsValid = true
        requireView().findViewById<EditText>(R.id.edit_email)?.let {
            showCheckIcon(
                requireView().findViewById<EditText>(
                    R.id.edit_email
                )
            )
        }
    }

    /**
     * Example: after onEmailValid, a Continue check that ends in onUsernameValid(true) opens the
     * next step. If the check came from a focus change (false), or the email has not been
     * confirmed, only the icon is shown.
     */
    override fun onUsernameValid(clickedContinue: Boolean) {
        usernameIsValid = true
        showCheckIcon(
            requireView().findViewById<EditText>(R.id.edit_username)
        )

        if (emailIsValid && clickedContinue) {
            openNextFragment(presenter.validateInput())
        }
    }

    /**
     * A null or empty bundle leaves the user on this screen. Otherwise this screen is replaced in
     * R.id.container and the transaction is added to the back stack, so Back returns here.
     */
    private fun openNextFragment(bundle: Bundle?) {
        if (bundle != null &&
            !bundle.isEmpty
        ) {
            activity?.supportFragmentManager?.beginTransaction()?.replace(
                R.id.container,
                RegisterVehicleInfoFragment().apply { arguments = bundle },
                REGISTER_VEHICLE_INFO_FRAGMENT
            )?.addToBackStack(null)?.commit()
        }
    }

    // Preselects the language matching the localized label of the language field
    override fun setLanguageOnStart() {
        // The label text must equal one of these strings exactly. For example, "Taal" selects
        // index 1. Any other text selects nothing and does not notify the presenter.
        when (requireView().findViewById<TextViewCompat>(R.id.text_language).text.toString()) {
            "Sprache" -> {
                requireView().findViewById<EditText>(R.id.edit_language)
                    .setText(ApiUser.supportedLanguages[LANGUAGE_GERMAN])
                presenter.onLanguageChanged(LANGUAGE_GERMAN)
            }
            "Taal" -> {
                requireView().findViewById<EditText>(R.id.edit_language)
                    .setText(ApiUser.supportedLanguages[LANGUAGE_DUTCH])
                presenter.onLanguageChanged(LANGUAGE_DUTCH)
            }
            "Language" -> {
                requireView().findViewById<EditText>(R.id.edit_language)
                    .setText(ApiUser.supportedLanguages[LANGUAGE_ENGLISH])
                presenter.onLanguageChanged(LANGUAGE_ENGLISH)
            }
        }
    }

    /**
     * Does nothing when the field is null or the fragment has no context.
     */
    override fun showCheckIcon(editText: EditText?) {
        if (editText == null) {
            return
        }

        val checkImage = context?.let { ContextCompat.getDrawable(it, R.drawable.ic_check) }

        if (checkImage != null) {
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be
            // set first, here to a 60 by 60 pixel square. The check goes in the end slot and
            // clears the other three slots.
            checkImage.setBounds(0, 0, 60, 60)

            editText.setCompoundDrawables(null, null, checkImage, null)
        }
    }

    override fun hideCheckIcon(editText: EditText?) {
        if (editText == null) {
            return
        }

        // Removes drawables from all four slots, not only the check icon.
        editText.setCompoundDrawables(null, null, null, null)
    }
}

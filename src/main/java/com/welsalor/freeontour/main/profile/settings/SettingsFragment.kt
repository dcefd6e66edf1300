/*
 * Settings screen that acts as the passive view of an MVP pair: each edit, toggle and click is
 * forwarded to the injected presenter, which calls back through the setters and error methods here
 * to fill and annotate the form. Listeners are wired in onViewCreated before presenter.onAttach,
 * so values the presenter pushes during attach can travel back through those same listeners.
 * Language and frequency choices come from popup windows that are built on first request and then
 * reused. Saving is started from the options menu, and a finished profile update is reported by
 * broadcast on tablets or through the activity result on phones.
 */
package com.welsalor.freeontour.main.profile.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListPopupWindow

import androidx.appcompat.app.AlertDialog

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.createPopupWindow
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.network.model.ApiUser

import kotlinx.android.synthetic.main.fragment_settings.view.*

import org.koin.android.ext.android.inject

class SettingsFragment : BaseNetworkFragment(), SettingsMvp.View {

    /**
     * Each popup stays null until its first request; dismissPopups calls dismiss only on those
     * that exist.
     */
    private var popupBrands: ListPopupWindow? = null
    private var popupLanguage: ListPopupWindow? = null
    private var popupFrequency: ListPopupWindow? = null

    /**
     * Resolved lazily by Koin on first access, which here is the isTablet call in onViewCreated.
     */
    override val presenter: SettingsMvp.Presenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the save action never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tablet and phone layouts use different toolbar ids, so the id is chosen before the
        // toolbar is set up.
        val toolbarId = if (!presenter.isTablet()) R.id.toolbar else R.id.toolbar_tablet
        activity?.setupToolbar(toolbarId, getString(R.string.hint_settings), false)
        // The phone toolbar is visible only when the presenter does not report a tablet.
        requireView().toolbar?.show(!presenter.isTablet())

        // Each control passes its raw value straight to the presenter, which holds the draft
        // values and decides on validation.
        requireView().edit_settings_first_name.afterTextChanged { presenter.onFirstNameChanged(it) }
        requireView().edit_settings_last_name.afterTextChanged { presenter.onLastNameChanged(it) }
        requireView().switch_settings_hide_last_name.setOnCheckedChangeListener { _, isChecked ->
            presenter.onHideLastNameChanged(isChecked)
        }
        requireView().edit_settings_email.afterTextChanged { presenter.onEmailChanged(it) }
        requireView().edit_settings_language.setOnClickListener { presenter.onLanguageClicked() }
        requireView().switch_settings_newsletter.setOnCheckedChangeListener { _, isChecked -> presenter.onNewsToggled(isChecked) }
        requireView().edit_settings_frequency.setOnClickListener { presenter.onFrequencyClicked() }
        requireView().edit_settings_password.afterTextChanged { presenter.onPasswordChanged(it) }
        requireView().edit_settings_password_confirm.afterTextChanged { presenter.onPasswordConfirmChanged(it) }
        requireView().button_settings_sign_out.setOnClickListener { presenter.onSignOutClicked() }

        // The navigation row appears only for a non-empty saved device name; a null or "" result
        // falls through to the run block, which hides both label and item.
        presenter.getSavedNavigationDevice()?.takeIf { it.isNotEmpty() }?.let { savedDevice ->
            requireView().text_settings_nav_item.text = savedDevice

            requireView().text_settings_nav_item.setOnClickListener {
                // Re-checked on every click because the listener stays attached after a deletion,
                // so later taps do nothing once hasSavedDevice reports false.
                if (presenter.hasSavedDevice()) {
                    context?.let { ctx ->
                        AlertDialog.Builder(ctx)
                            .setTitle(R.string.delete_nav_confirmation)
                            .setMessage(R.string.delete_nav_confirmation_subtitle)
                            .setNegativeButton(R.string.button_cancel, null)
                            .setPositiveButton(R.string.button_delete) { _, _ ->
                                presenter.removeSavedNavigationDevice()
                                // After removal the text is reloaded from the presenter rather
                                // than cleared here, so it shows whatever the presenter now
                                // returns, null included.
                                requireView().text_settings_nav_item.text = presenter.getSavedNavigationDevice()
                            }.show()
                    }
                }
            }
        } ?: run {
            requireView().text_settings_nav?.let { it.visibility = View.GONE }
            requireView().text_settings_nav_item?.let { it.visibility = View.GONE }
        }

        // Keeps the first-name field from holding focus when the screen opens.
        requireView().edit_settings_first_name.clearFocus()
        // Must come after all listeners are set. Otherwise values the presenter pushes during
        // attach would not be echoed back through them.
        presenter.onAttach(this)
    }

    override fun showConfirmationMessage(show: Boolean) {
        requireView().confirmation_info_settings_cardview?.show(show)
    }

    override fun showVersionInfo(versionInfo: String) {
        requireView().text_app_version.text = getString(R.string.app_version, versionInfo)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_save, menu)
        menu.findItem(R.id.action_save).setTitle(R.string.button_save)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Save is handled, but super's result is still returned, so this method does not report
        // the item as consumed.
        if (item.itemId == R.id.action_save) presenter.onSave()
        return super.onOptionsItemSelected(item)
    }

    override fun showProgress(show: Boolean) {
        requireView().progress?.show(show)
    }

    override fun setFirstName(firstName: String?) {
        requireView().edit_settings_first_name?.setText(firstName)
    }

    override fun setLastName(lastName: String?) {
        requireView().edit_settings_last_name?.let {
            it.setText(lastName)
        }
    }

    override fun setHideLastName(checked: Boolean) {
        // Setting isChecked in code fires the listener from onViewCreated whenever the value
        // changes, so the presenter receives onHideLastNameChanged for its own update.
        requireView().switch_settings_hide_last_name?.isChecked = checked
    }

    override fun showLanguageDropdown() {
        // Built once and then reused. If context is null, the popup stays null, show is skipped,
        // and creation is retried on the next request.
        if (popupLanguage == null) {
            popupLanguage = context?.createPopupWindow(
                requireView().edit_settings_language,
                ApiUser.supportedLanguages
            ) { presenter.onLanguageChanged(it) }
        }
        popupLanguage?.show()
    }

    override fun setLanguage(language: String?) {
        requireView().edit_settings_language?.setText(language)
    }

    override fun setEmail(email: String?) {
        requireView().edit_settings_email?.setText(email)
    }

    override fun setNewsletter(checked: Boolean) {
        // As with the hide-last-name switch, changing this value in code fires onNewsToggled back
        // into the presenter.
        requireView().switch_settings_newsletter?.isChecked = checked
    }

    override fun showFrequencyDropdown() {
        if (popupFrequency == null) {
            // Entries come from the frequencies string array, and the chosen entry is passed to
            // presenter.onFrequencyChanged through the callback.
            popupFrequency = context?.createPopupWindow(requireView().edit_settings_frequency,
                resources.getStringArray(R.array.frequencies)) { presenter.onFrequencyChanged(it) }
        }
        popupFrequency?.show()
    }

    override fun setFrequency(frequency: String) {
        requireView().edit_settings_frequency?.setText(frequency)
    }

    override fun onFirstNameError(message: String?) {
        // The error is set before focus is requested, so the focused field shows its message at
        // once.
        requireView().edit_settings_first_name?.error = message
        requireView().edit_settings_first_name?.requestFocus()
    }

    override fun onLastNameError(message: String?) {
        requireView().edit_settings_last_name?.error = message
        requireView().edit_settings_last_name?.requestFocus()
    }

    override fun onEmailError(message: String?) {
        requireView().edit_settings_email?.error = message
        requireView().edit_settings_email?.requestFocus()
    }

    override fun onPasswordError(message: String) {
        requireView().edit_settings_password?.error = message
        requireView().edit_settings_password?.requestFocus()
    }

    override fun onConfirmPasswordError(message: String) {
        requireView().edit_settings_password_confirm?.error = message
        requireView().edit_settings_password_confirm?.requestFocus()
    }

    override fun showSignOutPrompt() {
        context?.let {
            AlertDialog.Builder(it).setMessage(R.string.message_sign_out)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_sign_out) { _, _ -> presenter.onSignOutConfirm() }.show()
        }
    }

    override fun notifyProfileUpdated() {
        // Tablets signal completion with the action_settings_edit_finish broadcast. Phones instead
        // mark the host activity's result as RESULT_OK for whoever started it.
        if (presenter.isTablet()) context?.broadcast("action_settings_edit_finish")
        else activity?.setResult(Activity.RESULT_OK)
    }

    override fun showMessage(message: String) {
        activity?.snack(message)
    }

    override fun dismissPopups() {
        popupBrands?.dismiss()
        popupLanguage?.dismiss()
        popupFrequency?.dismiss()
    }

    override fun restartApp() {
        exit()
        // NEW_TASK together with CLEAR_TASK starts MainActivity as the root of a fresh task and
        // clears the activities already in that task.
        startActivityForResult(Intent(activity, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }, Activity.RESULT_OK)
    }
}

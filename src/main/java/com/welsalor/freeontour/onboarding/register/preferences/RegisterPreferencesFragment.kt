/*
 * Shows the final registration step, where the user sets newsletter and consent switches, and
 * forwards each switch change and the register tap to the injected presenter. The fragment's
 * arguments are kept in `bundle` and passed to `onRegisterClicked` together with the device's
 * ANDROID_ID and a context. That call is made from two places: the register button and the retry
 * action of the network-error snackbar. Three description texts are built from string resources
 * and then given clickable links by `setGdprClickableLinks`, which pairs each visible phrase with
 * a URL. The presenter is attached only after all listeners and texts are set up, and it answers
 * through the View callbacks below.
 */
package com.welsalor.freeontour.onboarding.register.preferences

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.extensions.openUrl
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.utils.setGdprClickableLinks
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_register_preferences.view.*
import org.koin.android.ext.android.inject

class RegisterPreferencesFragment: BaseFragment(),
                                  RegisterPreferencesMvp.View {

    /**
     * Starts empty so that a register tap does nothing until non-empty arguments have been copied
     * in by `onViewCreated`.
     */
    private var bundle: Bundle = Bundle()

    /**
     * Resolved lazily through Koin on first access.
     */
    override val presenter: RegisterPreferencesMvp.Presenter by inject()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_preferences, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null arguments leave the empty default bundle in place, so registration stays disabled.
        arguments?.let { bundle = it }

        requireView().toolbar.setTitle(R.string.button_register)
        // The back drawable is tinted black with MULTIPLY; if the drawable is null, the toolbar
        // gets no navigation icon.
        val backIcon = ContextCompat.getDrawable(context!!, R.drawable.zui_ic_back)?.apply {
            setColorFilter(ContextCompat.getColor(context!!, android.R.color.black), PorterDuff.Mode.MULTIPLY)
        }
        requireView().toolbar.navigationIcon = backIcon
        requireView().toolbar.setNavigationOnClickListener { exit() }

        // Set listeners
        requireView().switch_fot_newsletter.setOnCheckedChangeListener { _, isChecked -> presenter.onFotNewsletterToggled(isChecked) }
        requireView().switch_brand_newsletter.setOnCheckedChangeListener { _, isChecked -> presenter.onBrandNewsletterToggled(isChecked) }
        requireView().switch_partner_newsletter.setOnCheckedChangeListener { _, isChecked -> presenter.onPartnerNewsletterToggled(isChecked) }
        // Each switch reports only its new state; nothing here reads the other switches.
        requireView().switch_accept_terms.setOnCheckedChangeListener { _, isChecked -> presenter.onAcceptConditions(isChecked) }
        requireView().switch_accept_privacy.setOnCheckedChangeListener { _, isChecked -> presenter.onAcceptPrivacy(isChecked) }
        requireView().switch_accept_personalisation.setOnCheckedChangeListener { _, isChecked -> presenter.onAcceptPersonalisation(isChecked) }
        // Open the link once per tap
        requireView().text_description_accept_terms.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) openUrl(resources.getString(R.string.link_impressum_terms))
            // Returning true claims the whole gesture, which guarantees that the later ACTION_UP
            // event reaches this listener; the view's own touch handling never runs.
            true
        }
        requireView().text_description_accept_privacy.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) openUrl(resources.getString(R.string.link_impressum_privacy))
            true
        }
        requireView().button_register.setOnClickListener {
            // Registration runs only when arguments were supplied and the fragment is still
            // attached. ANDROID_ID is read from secure settings on each tap.
            if (!bundle.isEmpty && context != null) presenter.onRegisterClicked(bundle, Settings.Secure.getString(activity?.contentResolver, Settings.Secure.ANDROID_ID), context!!)
        }

        // Set newsletter description and links
        requireView().text_description_fot_newsletter.setText(getString(
            R.string.hint_fot_newsletter_description,
            getString(R.string.revoke),
            getString(R.string.fot_privacy_policy),
            getString(R.string.app_name),
            getString(R.string.fot_partner_companies)
        ))
        // Each phrase given here must appear verbatim in the text formatted just above, because
        // four phrase and URL pairs are passed. For example, the revoke phrase links to the
        // privacy page-9 URL.
        activity?.let {
            setGdprClickableLinks(
                it,
                requireView().text_description_fot_newsletter,
                getString(R.string.revoke),
                resources.getString(R.string.link_impressum_privacy_page_9),
                getString(R.string.fot_privacy_policy),
                resources.getString(R.string.link_impressum_privacy),
                getString(R.string.app_name),
                resources.getString(R.string.link_impressum_freeontour),
                getString(R.string.fot_partner_companies),
                resources.getString(R.string.link_impressum_partners)
            )
        }

        // Set GDPR acceptance description and link
        requireView().text_description_accept_personalisation.setText(getString(R.string.i_can_always_cancel, getString(R.string.revoke)))
        activity?.let {
            // Only the first phrase and URL pair is used here; the remaining pairs are passed as
            // null.
            setGdprClickableLinks(
                it,
                requireView().text_description_accept_personalisation,
                getString(R.string.revoke),
                resources.getString(R.string.link_impressum_privacy_page_13),
                null,
                null,
                null,
                null,
                null,
                null
            )
        }

        // Set registration disclaimer description and links
        requireView().text_description_disclaimer.setText(getString(R.string.register_disclaimer_description,
            getString(R.string.button_register),
            getString(R.string.fot_terms_of_use),
            getString(R.string.fot_privacy_policy),
            getString(R.string.object_to)
        ))
        activity?.let {
            // Three pairs are used here, for terms of use, privacy policy and the object-to
            // phrase; the fourth pair is null.
            setGdprClickableLinks(
                it,
                requireView().text_description_disclaimer,
                getString(R.string.fot_terms_of_use),
                resources.getString(R.string.link_impressum_terms),
                getString(R.string.fot_privacy_policy),
                resources.getString(R.string.link_impressum_privacy),
                getString(R.string.object_to),
                resources.getString(R.string.link_impressum_privacy_revoke),
                null,
                null
            )
        }

        // Attaching last ensures the presenter sees a fully configured view before it can call
        // back.
        presenter.onAttach(this)
    }

    override fun showProgress(show: Boolean) {
        // `progress` is null-checked, so a layout without it simply shows nothing.
        requireView().progress?.show(show)
    }

    override fun exit() {
        activity?.onBackPressed()
    }

    override fun onRegisterSuccess() {
        activity?.snack(R.string.message_registration_success)
    }

    override fun onNetworkError() {
        activity?.findViewById<View>(android.R.id.content)?.let {
            Snackbar.make(it, R.string.error_no_internet, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.button_retry) {
                    // The retry action repeats the register button's call with the same guard and
                    // the same bundle. The INDEFINITE snackbar stays on screen until its action is
                    // tapped or it is dismissed.
                    if (!bundle.isEmpty && context != null) presenter.onRegisterClicked(bundle, Settings.Secure.getString(activity?.contentResolver, Settings.Secure.ANDROID_ID), context!!)
                }
                .show()
        }
    }

    override fun onRegisterError() {
        activity?.snack(R.string.error_register)
    }

    override fun onRegisterValidationError() {
        activity?.snack(R.string.error_register_validation)
    }

    override fun openUrl(url: String) {
        activity?.openUrl(url)
    }

    override fun onLoginAfterRegisterSuccess(notConfirmed: Boolean) {
        // CLEAR_TASK together with NEW_TASK removes the current task and starts MainActivity as
        // its new root. The extra tells MainActivity whether to open verification. A negative
        // request code delivers no result, so this behaves like `startActivity`.
        startActivityForResult(Intent(activity, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("bundle_open_register_verify_if_needed", notConfirmed)
        }, -1)
    }
}

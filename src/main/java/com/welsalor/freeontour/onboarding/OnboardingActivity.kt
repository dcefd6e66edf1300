/*
 * Login screen: it forwards email and password edits, focus changes and button taps to the
 * injected LoginMvp presenter. It also implements the view callbacks that the presenter uses to
 * show progress, field errors, navigation and network failures. The presenter is attached at the
 * end of onCreate, after the layout is set and every listener is wired, so its first calls to the
 * view find the views in place.
 */
package com.welsalor.freeontour.onboarding

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.onboarding.login.LoginMvp
import com.welsalor.freeontour.onboarding.login.forgot.ForgotFragment
import com.welsalor.freeontour.onboarding.register.RegisterActivity
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

import org.koin.android.ext.android.inject

class OnboardingActivity : BaseActivity(), LoginMvp.View {

    /**
     * Resolved from Koin lazily, on first access.
     */
    override val presenter by inject<LoginMvp.Presenter>()

    // region Activity lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        // set logo
        GlideApp.with(this).load(R.mipmap.logo_onboarding).fitCenter().into(findViewById(R.id.logo_onboarding) as ImageView)

        // set listeners
        // email to login
        (findViewById(R.id.edit_email) as EditText).afterTextChanged { presenter.onEmailChanged(it) }
        (findViewById(R.id.edit_email) as EditText).setOnFocusChangeListener { _, hasFocus -> presenter.validateEmail(hasFocus) }

        // password to login
        (findViewById(R.id.edit_password) as EditText).afterTextChanged { presenter.onPasswordChanged(it) }
        (findViewById(R.id.edit_password) as EditText).setOnFocusChangeListener { _, hasFocus-> presenter.validatePassword(hasFocus) }

        // login
        (findViewById(R.id.button_login) as TextViewCompat).setOnClickListener {
            // The device's ANDROID_ID is read on each tap and sent with the login request. The
            // retry action in onNetworkError repeats the same read.
            @SuppressLint("HardwareIds")
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            presenter.onLoginClicked(deviceId)
        }
        // forgot
        (findViewById(R.id.button_login_forgot_password) as TextViewCompat).setOnClickListener {
            presenter.onForgotPasswordClicked()
        }

        // register
        (findViewById(R.id.text_view_login_register) as TextViewCompat).setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                // Registration fires on ACTION_DOWN, not on a full click.
                presenter.onRegisterClicked()
            }
            // The event still goes to the view's own onTouchEvent, so its normal pressed-state
            // handling runs, and that call's result becomes the listener's return value.
            v?.onTouchEvent(event) ?: true
        }

        presenter.onAttach(this)
    }
    // endregion

    // region LoginMvp view
    override fun exit() {
        finish()
    }

    override fun showProgress(show: Boolean) {
        // The lookup is null-safe, so a layout without this ProgressBar ignores the call.
        findViewById<ProgressBar>(R.id.progress)?.show(show)
    }

    override fun enableLoginButton(enabled: Boolean) {
        (findViewById(R.id.button_login) as TextViewCompat).isEnabled = enabled
    }

    override fun setEmailError(message: String?) {
        (findViewById(R.id.text_input_email) as TextInputLayout).error = message
    }

    override fun setPasswordError(message: String?) {
        (findViewById(R.id.text_input_password) as TextInputLayout).error = message
    }

    override fun showPasswordReset() {
        // The password-reset fragment replaces the container under the FORGOT_FRAGMENT tag and
        // goes on the back stack, so Back returns to the login form.
        supportFragmentManager.beginTransaction().replace(
                R.id.container,
                ForgotFragment(),
                FORGOT_FRAGMENT
        ).addToBackStack(null).commit()
    }

    override fun onLoginSuccess(notConfirmed: Boolean) {
        // The flags start MainActivity in a fresh task and clear the onboarding screens from it.
        // The extra tells MainActivity whether to open verification.
        startActivityForResult(Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            putExtra("bundle_open_verify_if_needed", notConfirmed)
        }, RESULT_OK)
    }

    /**
     * After failed credentials, the cursor moves to the end of the password text so the user can
     * correct it at once.
     */
    override fun onLoginError() {
        (findViewById(R.id.edit_password) as EditText).requestFocus()
        (findViewById(R.id.edit_password) as EditText).setSelection((findViewById(R.id.edit_password) as EditText).text.length)
        snack(R.string.error_credentials)
    }

    override fun openRegisterScreen() {
        startActivity(Intent(context(), RegisterActivity::class.java))
    }

    override fun showVersionInfo(versionInfo: String) {
        (findViewById(R.id.text_app_version) as TextViewCompat).text = getString(R.string.app_version, versionInfo)
    }

    override fun onNetworkError() {
        // If no content view is found, no error is shown. Otherwise the snackbar stays until
        // dismissed, and Retry repeats the login with a freshly read device id.
        findViewById<View>(android.R.id.content)?.let {
            Snackbar.make(it, R.string.error_no_internet, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.button_retry) {
                        @SuppressLint("HardwareIds")
                        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                        presenter.onLoginClicked(deviceId)
                    }
                    .show()
        }
    }
    // endregion
}

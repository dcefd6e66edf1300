/*
 * Covers the signed-out flows: the guest carousel's buttons, login with a good and a wrong
 * password, the forgot-password mail and three-step registration. Each test builds its activity
 * with Robolectric, then types into fields and clicks through small Activity extensions. It then
 * checks the next started activity, texts on screen, Preferences, or what the server recorded in
 * its data. A fixed device id is set before each test, and waits poll until asynchronous work has
 * landed.
 */
package com.welsalor.freeontour.onboarding

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.onboarding.login.forgot.ForgotFragment
import com.welsalor.freeontour.onboarding.register.RegisterActivity
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.unauthorised.CarouselActivity
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule val standIn = StandInRule()
    /**
     * A getter, so each use asks Koin afresh instead of keeping an instance from when the test
     * object was created.
     */
    private val preferences get() = GlobalContext.get().get<Preferences>()

    @Before
    fun deviceId() {
        // Gives ANDROID_ID a known value before each test for any code that reads the device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Flattens a view tree into the texts of its TextViews in child order. ViewGroups are only
     * descended into, and other views add nothing.
     */
    private fun texts(view: View): List<String> = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())
    /**
     * Takes the next started activity off Robolectric's queue, so a second call returns the one
     * after it. Returns null when nothing was started.
     */
    private fun startedClass(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun guestCarouselOpensRegisterAndLogin() {
        val carousel = Robolectric.buildActivity(CarouselActivity::class.java).setup().get()
        carousel.click(R.id.button_register)
        assertEquals(RegisterActivity::class.java.name, startedClass(carousel))
        // startedClass already consumed the register intent, so this check sees only the login
        // button's intent.
        carousel.click(R.id.button_login)
        assertEquals(OnboardingActivity::class.java.name, startedClass(carousel))
    }

    @Test
    fun loginRestartsTheMainScreenSignedIn() {
        val login = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        login.type(R.id.edit_email, "anna@example.com")
        login.type(R.id.edit_password, "secret1")
        login.click(R.id.button_login)
        // peek leaves the intent queued so the next line can take it.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val restart = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // The restart must clear the task, so the login screen does not stay beneath MainActivity.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The signed-in user's id is stored as the string "1".
        assertEquals("1", preferences.getString("userId"))
    }

    @Test
    fun wrongPasswordShowsTheError() {
        val login = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        login.type(R.id.edit_email, "anna@example.com")
        login.type(R.id.edit_password, "wrong-password")
        login.click(R.id.button_login)
        val error = login.getString(R.string.error_credentials)
        waitUntil { error in texts(login.window.decorView) }
        // No token may be stored after the failed login.
        assertFalse(preferences.getString("keyAccessToken").isNotEmpty())
    }

    @Test
    fun forgotPasswordSendsTheResetMail() {
        val login = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        login.click(R.id.button_login_forgot_password)
        // Idles the looper so the forgot fragment's transaction commits before the fragment is
        // looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val forgot = login.supportFragmentManager.findFragmentByTag(FORGOT_FRAGMENT) as ForgotFragment
        forgot.requireView().findViewById<EditText>(R.id.edit_email).setText("ben@example.com")
        forgot.requireView().findViewById<View>(R.id.button_reset_password).performClick()
        // The server's data records a reset mail as "reset:" followed by the address.
        waitUntil { "reset:ben@example.com" in standIn.server.data.mails }
        // Any toast counts; its text is not checked.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun registerInThreeStepsCreatesTheUserAndSignsIn() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.type(R.id.edit_username, "dora_t")
        register.type(R.id.edit_first_name, "Dora")
        register.type(R.id.edit_last_name, "Tester")
        register.type(R.id.edit_email, "dora@example.com")
        register.type(R.id.edit_password, "secret4")
        register.click(R.id.button_continue)
        // Step two counts as shown once its brand field exists, and it is then skipped.
        waitUntil { register.findViewById<View>(R.id.edit_brand) != null }
        register.click(R.id.button_skip)
        waitUntil { register.findViewById<View>(R.id.switch_accept_terms) != null }
        // the terms text opens the terms, the privacy text the privacy policy
        mapOf(R.id.text_description_accept_terms to R.string.link_impressum_terms, R.id.text_description_accept_privacy to R.string.link_impressum_privacy).forEach { (text, link) ->
            register.findViewById<View>(text).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
            // An ACTION_UP at 0,0 is sent to each text first. The started intent wraps another
            // intent in EXTRA_INTENT, and that inner intent's data must equal the link string.
            assertEquals(register.getString(link), shadowOf(register).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        }
        // Both switches must be on before register is clicked.
        register.findViewById<SwitchCompat>(R.id.switch_accept_terms).isChecked = true
        register.findViewById<SwitchCompat>(R.id.switch_accept_privacy).isChecked = true
        register.click(R.id.button_register)
        waitUntil { shadowOf(register).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, startedClass(register))
        // Checks the server's own user list as well as the app's stored token.
        assertTrue(standIn.server.data.users.any { it.get("email").asString == "dora@example.com" })
        assertTrue(preferences.has("keyAccessToken"))
    }
}

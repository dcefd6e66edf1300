/*
 * Exercises the profile area against the server held by StandInRule. It covers the header and
 * photo upload, notifications, favourites, the member card, vehicle and settings edits, sign-out,
 * and the reservation and help links. Fragments are hosted either in the bare HostActivity through
 * host() or inside MainActivity's Profile tab through launcherProfile(). Tests mostly act through
 * each fragment's presenter and then poll the server's data with waitUntil, so results are checked
 * where they end up and not only on screen.
 */
package com.welsalor.freeontour.main.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.main.articles.details.ArticleDetailsActivity
import com.welsalor.freeontour.main.profile.card.add.AddCardFragment
import com.welsalor.freeontour.main.profile.card.applyold.ApplyCardOldFragment
import com.welsalor.freeontour.main.profile.card.confirm.ConfirmationFragment
import com.welsalor.freeontour.main.profile.card.edit.EditCardFragment
import com.welsalor.freeontour.main.profile.details.ProfileDetailsFragment
import com.welsalor.freeontour.main.profile.details.reservations.WebViewFragment
import com.welsalor.freeontour.main.profile.favorites.AllFavoritesActivity
import com.welsalor.freeontour.main.profile.favorites.AllFavoritesFragment
import com.welsalor.freeontour.main.profile.favorites.FavoritesFragment
import com.welsalor.freeontour.main.profile.settings.SettingsActivity
import com.welsalor.freeontour.main.profile.settings.SettingsFragment
import com.welsalor.freeontour.main.profile.vehicle.VehicleEditFragment
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.waitUntil
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Applies the app theme before super.onCreate so that it is in place when hosted fragments inflate
 * their views.
 */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val standIn = StandInRule()

    /**
     * Read through the rule on each access, so every use sees the server's current lists.
     */
    private val data get() = standIn.server.data
    /**
     * Fetched from the global Koin context on each access.
     */
    private val preferences get() = GlobalContext.get().get<Preferences>()

    /**
     * A DialogFragment is shown as a dialog; any other fragment is added over the content view
     * with commitNow, so its view exists on return. A null fragment gives an empty host.
     */
    private fun host(fragment: Fragment? = null): HostActivity {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        if (fragment is DialogFragment) fragment.show(activity.supportFragmentManager, null)
        else if (fragment != null) activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /**
     * Signs in as userId, hosts a ProfileFragment and waits for its ProfileDetailsFragment child
     * to have a view. fragments[0] is the ProfileFragment because it is the only fragment added.
     */
    private fun profile(userId: Int): Pair<HostActivity, ProfileDetailsFragment> {
        standIn.signIn(userId)
        val activity = host(ProfileFragment())
        lateinit var details: ProfileDetailsFragment
        waitUntil { activity.supportFragmentManager.fragments[0].childFragmentManager.fragments.filterIsInstance<ProfileDetailsFragment>().firstOrNull()?.also { details = it }?.view != null }
        return activity to details
    }

    /** The launcher signed in as [userId] on the Profile tab, and a look-up of the tab's current details page. */
    private fun launcherProfile(userId: Int): Pair<MainActivity, () -> ProfileDetailsFragment?> {
        standIn.pastFirstBoot()
        standIn.signIn(userId)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_profile
        // The Profile tab's fragment is found by the tag formed from its menu id. The lambda runs
        // again on each call, so it reaches whichever details page currently has a view, or
        // returns null.
        return main to { main.supportFragmentManager.findFragmentByTag(R.id.nav_profile.toString())?.childFragmentManager?.fragments?.filterIsInstance<ProfileDetailsFragment>()?.firstOrNull { it.view != null } }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun headerShowsTheUserAndAPickedImageBecomesTheNewPhoto() {
        val (activity, _) = profile(1)
        val fragment = activity.supportFragmentManager.fragments[0] as ProfileFragment
        // User 1's name is expected as the toolbar title once the profile has loaded.
        waitUntil { fragment.requireView().text(R.id.text_toolbar) == "Anna Jansen" }
        assertTrue(fragment.requireView().text(R.id.text_toolbar_subtitle).startsWith("Member since"))

        // changePhoto runs with the storage permission already granted.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        fragment.presenter.changePhoto()
        // A 64-byte file in the cache directory serves as the picked image.
        val file = File(activity.cacheDir, "me.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val before = data.user(1)!!.get("photo")?.toString()
        // Delivers the pick result straight to the fragment with the file's URI, as the image
        // picker would.
        fragment.onActivityResult(553, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The old photo value is the baseline; the upload changes it on the server, and the new
        // value names the file.
        waitUntil { data.user(1)!!.get("photo")?.toString() != before }
        assertTrue(data.user(1)!!.get("photo").toString().contains("me.jpg"))
    }

    @Test
    fun activitiesListTheNotificationsMarkThemReadAndATapOpensItsItem() {
        standIn.pastFirstBoot()
        standIn.signIn(1)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_profile
        lateinit var fragment: ProfileFragment
        waitUntil { (activity.supportFragmentManager.findFragmentByTag(R.id.nav_profile.toString()) as? ProfileFragment)?.also { fragment = it }?.view != null }
        // Page 1 of the profile pager is expected to hold the notifications list.
        fragment.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.profile_pager).currentItem = 1
        lateinit var list: RecyclerView
        // Waits until the list shows at least as many rows as the server holds for user 1.
        waitUntil { fragment.requireView().findViewById<RecyclerView>(R.id.recycler_notifications)?.also { list = it }?.adapter?.itemCount ?: 0 >= data.notifications.count { it.get("user_id").asInt == 1 } }
        // Showing the list marks every notification of user 1 as read on the server.
        waitUntil { data.notifications.filter { it.get("user_id").asInt == 1 }.all { it.get("read").asBoolean } }
        waitUntil { list.childCount > 0 }
        list.getChildAt(0).performClick()
        // Started intents are taken one by one until the article details intent appears; the
        // sequence ends at the first null, so first throws if none matches.
        val article = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className == ArticleDetailsActivity::class.java.name }
        assertEquals("cycling-the-dunes", article.getStringExtra("bundle_article_slag"))
    }

    @Test
    fun favouritesShowWhatTheUserFavouritedAndUnfavouritingRemovesIt() {
        val (activity, details) = profile(1)
        // Count of user 1's favourites on the server; the steps below remove four, so the data
        // must hold at least four.
        val mine = data.favorites.count { it.userId == 1 }
        val strip = { details.view?.findViewById<RecyclerView>(R.id.recycler_favorites)?.adapter?.itemCount }
        waitUntil { strip() == mine }
        // two quick taps: the second row is still named by its old position
        val stripFragment = (activity.supportFragmentManager.fragments[0].childFragmentManager.fragments + details.childFragmentManager.fragments)
            .filterIsInstance<FavoritesFragment>().first()
        // With mine at 4, for example, this toggles rows 0 and 3 and should leave 2.
        stripFragment.presenter.onFavoriteToggle(0); stripFragment.presenter.onFavoriteToggle(mine - 1)
        waitUntil { data.favorites.count { it.userId == 1 } == mine - 2 && strip() == mine - 2 }

        // A fresh AllFavoritesActivity loads the remaining favourites from the server.
        val all = Robolectric.buildActivity(AllFavoritesActivity::class.java).setup().get()
        val tab = all.supportFragmentManager.fragments.filterIsInstance<AllFavoritesFragment>().first()
        val list = { tab.requireView().findViewById<RecyclerView>(R.id.recycler_favorites).adapter!! }
        waitUntil { list().itemCount == mine - 2 }
        // Two more quick toggles, expected to leave mine - 4 both on the server and in the list.
        tab.presenter.onFavoriteToggle(0); tab.presenter.onFavoriteToggle(1)
        waitUntil { data.favorites.count { it.userId == 1 } == mine - 4 && list().itemCount == mine - 4 }
    }

    @Test
    fun aFavouriteChangedElsewhereShowsInTheStripOnReturningToTheTabAndFromAllFavourites() {
        val (main, details) = launcherProfile(1)
        val navigation = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val strip = { details()?.view?.findViewById<RecyclerView>(R.id.recycler_favorites)?.adapter?.itemCount }
        val mine = { data.favorites.count { it.userId == 1 } }
        val before = mine()
        waitUntil { strip() == before }

        // Leaving for the Articles tab and coming back checks that the strip reloads when the
        // Profile tab shows again.
        navigation.selectedItemId = R.id.nav_articles
        lateinit var articles: RecyclerView
        waitUntil { main.findViewById<RecyclerView>(R.id.recycler_adventures)?.also { articles = it }?.childCount ?: 0 > 0 }
        // Favourites the first article shown, adding one favourite for user 1 on the server.
        articles.getChildAt(0).findViewById<View>(R.id.button_favorite).performClick()
        waitUntil { mine() == before + 1 }
        navigation.selectedItemId = R.id.nav_profile
        waitUntil { strip() == before + 1 }

        details()!!.requireView().findViewById<View>(R.id.button_profile_favorites).performClick()
        val opened = shadowOf(main).nextStartedActivity
        // Built from the intent the details page started, so the result below can be matched to
        // that request.
        val all = Robolectric.buildActivity(AllFavoritesActivity::class.java, opened).setup().get()
        val tab = all.supportFragmentManager.fragments.filterIsInstance<AllFavoritesFragment>().first()
        waitUntil { tab.view?.findViewById<RecyclerView>(R.id.recycler_favorites)?.adapter?.itemCount == before + 1 }
        tab.presenter.onFavoriteToggle(0)
        waitUntil { mine() == before }
        all.finish()
        // receiveResult hands RESULT_OK for the opened intent back to MainActivity, as a returning
        // activity would, after which the strip should drop the removed favourite.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null)
        waitUntil { strip() == before }
    }

    @Test
    fun theCardScreenShowsTheCardAndUnlinkingFallsBackToTheOffer() {
        val (_, details) = launcherProfile(1)
        // The card item shows once user 1's card has loaded.
        waitUntil { details()?.view?.findViewById<View>(R.id.item_profile_card)?.visibility == View.VISIBLE }
        details()!!.requireView().findViewById<View>(R.id.item_profile_card).performClick()
        lateinit var edit: EditCardFragment
        // The card screen is added to the same fragment manager as the details page.
        waitUntil { details()!!.parentFragmentManager.fragments.filterIsInstance<EditCardFragment>().firstOrNull()?.also { edit = it }?.view?.findViewById<View>(R.id.item_profile_card)?.isShown == true }
        // Number, name and expiry as stored for user 1.
        assertEquals(listOf("300000000-1", "Anna Jansen", "12-26"), listOf(R.id.text_profile_card_number, R.id.text_profile_card_name, R.id.text_profile_card_expiry).map { edit.requireView().text(it) })

        edit.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_overflow, 0)
        // The overflow action opens a dialog, whose decor view is searched for the option.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // findViewsWithText matches any view whose text contains "Unlink" regardless of case, and
        // single fails unless exactly one view matches.
        ArrayList<View>().also { sheet.findViewsWithText(it, "Unlink", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        // Unlinking removes the card screen, and the details page falls back to the card offer
        // button.
        waitUntil { !edit.isAdded && details()?.view?.findViewById<View>(R.id.button_profile_card_offer)?.isShown == true }
        assertTrue(data.membercards.none { it.get("user_id").asInt == 1 })
    }

    @Test
    fun linkingACardShowsTheErrorForAWrongNumberAndTheCardForTheRightOne() {
        val (activity, details) = profile(2)
        val add = AddCardFragment().also { it.show(activity.supportFragmentManager, null) }
        waitUntil { add.view != null }
        val presenter = add.presenter
        // The presenter is fed directly, without going through the form fields.
        presenter.onFirstNameChanged("Ben"); presenter.onLastNameChanged("Bakker"); presenter.onPostalCodeChanged("20095")
        presenter.onCardNumberChanged("3000000009")
        presenter.onLink()
        // A snackbar inside the dialog's window marks the rejected number, and the dialog stays
        // open.
        waitUntil { add.dialog?.window?.decorView?.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        assertTrue(add.isAdded)

        presenter.onCardNumberChanged("3000000002")
        presenter.onLink()
        // The second number is accepted: the dialog closes and the details page shows the linked
        // card.
        waitUntil { !add.isAdded && details.view!!.findViewById<View>(R.id.item_profile_card).visibility == View.VISIBLE }
        assertEquals("300000000-2", details.requireView().text(R.id.text_profile_card_number))
    }

    @Test
    fun applyingForACardReachesTheConfirmation() {
        standIn.signIn(2)
        val apply = ApplyCardOldFragment()
        val activity = host(apply)
        waitUntil { apply.view != null }
        // the consent text's terms phrase opens the terms
        val consent = apply.requireView().findViewById<TextView>(R.id.text_gdpr_1)
        // Offset of the terms phrase in the consent text, used to pick the clickable span that
        // covers it.
        val terms = consent.text.indexOf("FREEONTOUR-Nutzungsbedingungen")
        (consent.text as Spanned).getSpans(terms, terms + 1, ClickableSpan::class.java).single().onClick(consent)
        // The click starts an intent that wraps the real one in EXTRA_INTENT, whose data is the
        // terms link.
        assertEquals(activity.getString(R.string.link_impressum_terms), shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        apply.presenter.apply {
            onGenderChanged(0); onFirstNameChanged("Ben"); onLastNameChanged("Bakker")
            // Calendar months are zero-based, so this is 1 May 1980.
            onBirthdayPicked(Calendar.getInstance().apply { set(1980, 4, 1) })
            onEmailChanged("ben@example.com"); onStreetChanged("Hauptstrasse"); onStreetNumberChanged("1")
            onPostalCodeChanged("20095"); onCityChanged("Hamburg")
        }
        // Country and brand choices fail until their lists have loaded, so the calls are retried
        // until both succeed.
        waitUntil { runCatching { apply.presenter.onCountryChanged(1); apply.presenter.onBrandChanged(0) }.isSuccess }
        apply.presenter.onApplyNow()
        // A timeout is swallowed here so that, when the confirmation is missing, the assertion
        // below reports the latest toast and the last stored card.
        runCatching { waitUntil { activity.supportFragmentManager.fragments.any { it is ConfirmationFragment } } }
        assertTrue("${ShadowToast.getTextOfLatestToast()} ${data.membercards.lastOrNull()}", activity.supportFragmentManager.fragments.any { it is ConfirmationFragment })
    }

    @Test
    fun editingTheVehicleChangesItOnTheServer() {
        standIn.signIn(1)
        // The arguments give the vehicle id and its current model.
        val edit = VehicleEditFragment().apply { arguments = Bundle().apply { putInt("bundle_id", 1); putString("bundle_model", "Tourer 600") } }
        host(edit)
        // Retried until the brand list has loaded and the choice succeeds.
        waitUntil { runCatching { edit.presenter.onBrandChanged(2) }.isSuccess }
        edit.presenter.onModelChanged("Nomad 7")
        edit.presenter.onSave()
        waitUntil { data.user(1)!!.get("model").asString == "Nomad 7" }
        // Brand choice index 2 is expected to map to brand_id 3 in the server data.
        assertEquals(3, data.user(1)!!.get("brand_id").asInt)
    }

    @Test
    fun signingOutReturnsToTheGuestState() {
        val (activity, details) = profile(1)
        // Confirms sign-out directly through the presenter, without the dialog.
        details.presenter.onSignOutConfirm()
        // Sign-out is complete once the access token is gone from the preferences, and
        // MainActivity is then started again.
        waitUntil { !preferences.has("keyAccessToken") }
        assertEquals("com.welsalor.freeontour.main.MainActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun reservationsAndHelpOpen() {
        val (activity, details) = profile(1)
        // the profile has loaded once its vehicle shows
        waitUntil { details.requireView().findViewById<View>(R.id.item_profile_vehicle).visibility == View.VISIBLE }
        details.requireView().findViewById<View>(R.id.button_reservations).performClick()
        lateinit var web: WebViewFragment
        waitUntil { details.parentFragmentManager.fragments.filterIsInstance<WebViewFragment>().firstOrNull()?.also { web = it } != null }
        // The reservations page URL carries a personal access token after this query key.
        val token = web.requireArguments().getString("URL")!!.substringAfter("personal_access_token=")
        // The server must have issued that token for user 1.
        assertEquals(1, data.personalTokens[token])

        details.requireView().findViewById<View>(R.id.button_profile_help).performClick()
        // The help button starts the help center activity.
        assertEquals("zendesk.support.guide.HelpCenterActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun settingsChangeNamePasswordAndLanguageOnTheServerAndRestartTheApp() {
        standIn.signIn(1)
        // Starts from German so that the switch to English below shows both on the server and in
        // the stored language.
        preferences["keyLocale"] = "de"
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val settings = activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().first()
        waitUntil { settings.requireView().text(R.id.edit_settings_first_name) == "Anna" }
        settings.presenter.apply {
            // Language choice 2 is expected to be English, checked below as "en".
            onFirstNameChanged("Annie"); onPasswordChanged("secret9"); onPasswordConfirmChanged("secret9"); onLanguageChanged(2)
            onSave()
        }
        waitUntil { data.user(1)!!.get("firstname").asString == "Annie" && data.user(1)!!.get("password").asString == "secret9" }
        assertEquals("en", data.user(1)!!.get("language").asString)
        // The local language setting follows the server change, and MainActivity is started again.
        waitUntil { preferences.getLanguage() == "en" }
        assertEquals("com.welsalor.freeontour.main.MainActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

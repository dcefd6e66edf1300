/*
 * Starts MainActivity under Robolectric against the StandInRule server and checks its start-up
 * routing: the tabs, the one-time first-boot carousel, extras and links that open details, the
 * profile or the guest carousel, badge and key loading, sign-out on a rejected token, the offline
 * toast and guest search. Screens that a test follows are built from the intents the activity
 * started, and asynchronous results are awaited with waitUntil or settle.
 */
package com.welsalor.freeontour.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.first_boot.FirstBootCarouselActivity
import com.welsalor.freeontour.main.articles.details.ArticleDetailsActivity
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.main.places.find
import com.welsalor.freeontour.main.places.fragment
import com.welsalor.freeontour.main.places.pitches.PitchesFragment
import com.welsalor.freeontour.main.places.settle
import com.welsalor.freeontour.main.profile.confirm.UserConfirmationActivity
import com.welsalor.freeontour.main.routes.list.RoutesListFragment
import com.welsalor.freeontour.main.search.SearchActivity
import com.welsalor.freeontour.main.search.result.SearchResultFragment
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.unauthorised.CarouselActivity
import com.welsalor.freeontour.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
class MainActivityTest {
    @get:Rule val standIn = StandInRule()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each use resolves Preferences from the Koin instance of the running
     * test.
     */
    private val preferences get() = GlobalContext.get().get<Preferences>()

    /** The intents an activity started (the location permission request among them). */
    private fun startedBy(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    @Test
    fun mainScreenShowsTheTabsWithArticlesSelected() {
        // Marks the carousel as seen, so MainActivity stays on its own screen.
        standIn.pastFirstBoot()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(R.id.nav_articles, navigation.selectedItemId)
        assertEquals(5, navigation.menu.size())
        assertTrue(navigation.menu.findItem(R.id.nav_partners).isVisible)
        // The selected tab's fragment is looked up with the tab's id as its tag.
        assertTrue(activity.supportFragmentManager.findFragmentByTag(R.id.nav_articles.toString())!!.isAdded)
    }

    @Test
    fun firstBootCarouselShowsOnceThenNever() {
        // There is no pastFirstBoot here, so the fresh preferences make MainActivity start the
        // carousel.
        val carousel = startedBy(Robolectric.buildActivity(MainActivity::class.java).setup().get())
            .first { it.component?.className == FirstBootCarouselActivity::class.java.name }
        Robolectric.buildActivity(FirstBootCarouselActivity::class.java, carousel).setup()
        // Setting up the carousel clears the isFirstBoot flag; the default of true makes a missing
        // key count as not seen.
        waitUntil { !app.getSharedPreferences("isFirstBoot", Context.MODE_PRIVATE).getBoolean("isFirstBoot", true) }
        // A second MainActivity must start no carousel intent.
        assertTrue(startedBy(Robolectric.buildActivity(MainActivity::class.java).setup().get()).none { it.component == carousel.component })
    }

    @Test
    fun verifyExtraOpensTheConfirmationScreenWhichResendsTheMail() {
        standIn.pastFirstBoot()
        standIn.signIn()
        // With a signed-in user, this extra makes MainActivity start the confirmation screen.
        val intent = Intent(app, MainActivity::class.java).putExtra("bundle_open_verify_if_needed", true)
        val started = startedBy(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get())
            .first { it.component?.className == UserConfirmationActivity::class.java.name }
        val confirmation = Robolectric.buildActivity(UserConfirmationActivity::class.java, started).setup().get()
        confirmation.findViewById<android.view.View>(R.id.user_confirmation_resend_email).performClick()
        // The server records the resend as a mail keyed by its type and the signed-in user's
        // address.
        waitUntil { "confirmation:anna@example.com" in standIn.server.data.mails }
    }

    @Test
    fun pushExtrasOpenTheArticleAndAPitchLinkBySlugShowsThePitch() {
        standIn.pastFirstBoot()
        // Push extras passed as a launch intent: the type and id route to the article details
        // screen with id 1.
        val intent = Intent(app, MainActivity::class.java).putExtra("object_type", "Article").putExtra("object_id", "1")
        val article = startedBy(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get())
            .first { it.component?.className == ArticleDetailsActivity::class.java.name }
        assertEquals(1L, article.getLongExtra("bundle_article_id", 0))

        // The link is built from the first server pitch's slug, and the details screen counts as
        // done once its toolbar shows that pitch's name.
        val seed = standIn.server.data.pitches.first()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.campapp.example/pitches/" + seed.get("slug").asString))
        val pitch = startedBy(Robolectric.buildActivity(MainActivity::class.java, link).setup().get())
            .first { it.component?.className == CampingDetailsActivity::class.java.name }
        val details = Robolectric.buildActivity(CampingDetailsActivity::class.java, pitch).setup().get()
        waitUntil { details.findViewById<TextView>(R.id.text_toolbar)?.text?.toString() == seed.get("name").asString }
    }

    @Test
    fun aGuestsProfileTabOrLinkStartsTheCarouselASignedInUsersLinkOpensTheProfile() {
        standIn.pastFirstBoot()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.campapp.example/profile"))
        // Counts the carousel intents started so far. startedBy drains the queue, so each call
        // counts only the intents started since the previous call.
        val carousels = { activity: Activity -> startedBy(activity).count { it.component?.className == CarouselActivity::class.java.name } }
        val tab = { activity: Activity -> activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId }

        val guest = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        guest.findViewById<android.view.View>(R.id.nav_profile).performClick()
        // Tapping Profile as a guest starts the carousel instead of switching tabs, as the tab
        // check below confirms.
        assertEquals(1, carousels(guest))
        val linked = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        assertEquals(1, carousels(linked))
        assertEquals(listOf(R.id.nav_articles, R.id.nav_articles), listOf(tab(guest), tab(linked)))

        // without the Partners tab, as for a language without partners
        guest.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.nav_partners).isVisible = false
        // Loading the same link on the running activity starts one more carousel even with
        // Partners hidden, and the tab stays on Articles.
        guest.presenter.loadIntent(link)
        assertEquals(1, carousels(guest))
        assertEquals(R.id.nav_articles, tab(guest))

        standIn.signIn()
        // Once a token is stored, the same link selects the profile tab, both on the running
        // activity and on a fresh start.
        guest.presenter.loadIntent(link)
        assertEquals(R.id.nav_profile, tab(guest))
        assertEquals(R.id.nav_profile, tab(Robolectric.buildActivity(MainActivity::class.java, link).setup().get()))
    }

    @Test
    fun startUpLoadsKeysAndShowsTheUnreadBadge() {
        standIn.pastFirstBoot()
        standIn.signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // The expected badge number comes from the server data: the unread notifications of user
        // 1, the user that signIn signs in by default.
        val unread = standIn.server.data.notifications.count { it.get("user_id").asInt == 1 && !it.get("read").asBoolean }
        // Waits for both the badge count and a stored search key, which start-up loads from the
        // server.
        waitUntil { navigation.getBadge(R.id.nav_profile)?.number == unread && preferences.has("algoliaKeyGeneral") }
        assertTrue(navigation.getBadge(R.id.nav_profile)!!.isVisible)
    }

    @Test
    fun aRejectedTokenSignsTheUserOut() {
        standIn.pastFirstBoot()
        // The server does not know this token, so the first authorised call is rejected.
        preferences["keyAccessToken"] = "stale"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Sign-out shows up as the token being removed from Preferences.
        waitUntil { !preferences.has("keyAccessToken") }
        assertFalse(preferences.has("keyAccessToken"))
    }

    @Test
    fun aFailedCallShowsTheNoInternetToastOnTheOpenTab() {
        standIn.pastFirstBoot()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Stopping the server after start-up makes the next call fail to connect.
        standIn.server.stop()
        // The call is made directly on the ApiManager from Koin, and the toast must still appear
        // on the open tab.
        runBlocking { GlobalContext.get().get<ApiManager>().getNotifications(true) }
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_no_internet) }
    }

    @Test
    fun aGuestsStartKeepsTheSearchKeysItIsGiven_soPitchesRoutesAndSearchFindThings() {
        // no keys stored by the test: the launcher fetches them, and a guest's 401s must not wipe them
        standIn.pastFirstBoot()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Search is opened from the toolbar before any key is stored; its intent is kept so the
        // screen can be built later.
        val search = startedBy(activity.apply { findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_search, 0) })
            .first { it.component?.className == SearchActivity::class.java.name }
        navigation.selectedItemId = R.id.nav_places
        // More than one pitch in the list shows that the places query worked with the keys the
        // launcher fetched.
        settle { (activity.fragment<PitchesFragment>()?.find<RecyclerView>(R.id.recycler_camping_places)?.adapter?.itemCount ?: 0) > 1 }
        navigation.selectedItemId = R.id.nav_routes
        val allRoutes = { activity.fragment<RoutesListFragment>()?.find<RecyclerView>(R.id.recycler_routes)?.adapter?.itemCount ?: 0 }
        // The routes tab must show exactly three routes from the server data.
        settle { allRoutes() == 3 }
        val searchActivity = Robolectric.buildActivity(SearchActivity::class.java, search).setup().get()
        searchActivity.findViewById<EditText>(R.id.search_view).setText("dunes")
        // Typing a query must put at least one item in the result fragment whose slug is all.
        settle(30_000) { searchActivity.supportFragmentManager.fragments.filterIsInstance<SearchResultFragment>().singleOrNull { it.slug == "all" }
            ?.find<RecyclerView>(R.id.recycler_items)?.adapter?.itemCount ?: 0 > 0 }
    }
}

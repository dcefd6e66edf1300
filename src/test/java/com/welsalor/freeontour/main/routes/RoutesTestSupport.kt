/*
 * Shared helpers for the route screen tests. koin resolves the app's own objects from the global
 * container; signIn stores an access token and the search keys in Preferences and hands the
 * general key to SearchManager; host shows a fragment in a bare activity; openRouteFromLauncher
 * walks from MainActivity to a route's details. tv and v are shortcuts for typed view lookups.
 */
package com.welsalor.freeontour.main.routes

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.waitUntil
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Resolves from Koin's GlobalContext, so tests act on the same instances the app uses.
 */
inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

/** Signs in through the app's own manager, as the login screen does, then loads the search keys as the main screen does. */
fun signIn(email: String = "anna@example.com", password: String = "secret1") {
    val preferences = koin<Preferences>()
    // An empty email skips login and stores no token; the search keys are loaded either way.
    if (email.isNotEmpty()) {
        // The !! fail the test at once if login returns no response or no body.
        val token = runBlocking { koin<ApiAuthenticationManager>().login(email, password) }!!.body()!!
        preferences["keyAccessToken"] = token.accessToken
    }
    val keys = runBlocking { koin<ApiProfileManager>().getAlgoliaKeys() }!!.keys
    preferences["algoliaAppId"] = keys.algoliaAppId
    preferences["algoliaKeyGeneral"] = keys.algoliaKeyGeneral
    preferences["algoliaKeyPrivateRoutes"] = keys.algoliaKeyPrivateRoutes
    // The search client is set up with the general key, not the private routes key.
    koin<SearchManager>().setAlgoliaClient(keys.algoliaKeyGeneral)
}

/** Shows [fragment] with [args] in a plain activity, as a host screen would. */
fun <F : Fragment> host(fragment: F, args: Bundle = Bundle()): F {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    fragment.arguments = args
    // commitNow adds the fragment into android.R.id.content synchronously, so its view exists when
    // this returns.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}

/** As the route's owner from the launcher: main screen → Routes → the row titled [title] → the details screen it starts. */
fun openRouteFromLauncher(standIn: StandInRule, title: String = "Dutch coast to the Black Forest"): RouteDetailsActivity {
    // Uses the rule's own pastFirstBoot and signIn rather than the signIn helper in this file.
    standIn.pastFirstBoot()
    standIn.signIn()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_routes
    // The routes fragment is found by the string form of the nav_routes id; null until it and its
    // list exist.
    fun row() = main.supportFragmentManager.findFragmentByTag(R.id.nav_routes.toString())?.view?.findViewById<RecyclerView>(R.id.recycler_routes)?.let { list ->
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<android.widget.TextView>(R.id.text_route_title)?.text?.toString() == title }
    }
    waitUntil { row() != null }
    row()!!.performClick()
    // Drains the started intents until one targets RouteDetailsActivity; first throws if none
    // does.
    val details = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == RouteDetailsActivity::class.java.name }
    // Robolectric records started activities without launching them, so the captured intent is
    // built into an activity here.
    return Robolectric.buildActivity(RouteDetailsActivity::class.java, details).setup().get()
}

/**
 * The declared non-null return type throws if the id is not found instead of returning null.
 */
fun android.view.View.tv(id: Int): android.widget.TextView = findViewById(id)
fun android.view.View.v(id: Int): android.view.View = findViewById(id)

package com.welsalor.freeontour.main.routes

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.system.Preferences
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric

inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

/** Signs in through the app's own manager, as the login screen does, then loads the search keys as the main screen does. */
fun signIn(email: String = "anna@example.com", password: String = "secret1") {
    val preferences = koin<Preferences>()
    if (email.isNotEmpty()) {
        val token = runBlocking { koin<ApiAuthenticationManager>().login(email, password) }!!.body()!!
        preferences["keyAccessToken"] = token.accessToken
    }
    val keys = runBlocking { koin<ApiProfileManager>().getAlgoliaKeys() }!!.keys
    preferences["algoliaAppId"] = keys.algoliaAppId
    preferences["algoliaKeyGeneral"] = keys.algoliaKeyGeneral
    preferences["algoliaKeyPrivateRoutes"] = keys.algoliaKeyPrivateRoutes
    koin<SearchManager>().setAlgoliaClient(keys.algoliaKeyGeneral)
}

/** Shows [fragment] with [args] in a plain activity, as a host screen would. */
fun <F : Fragment> host(fragment: F, args: Bundle = Bundle()): F {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    fragment.arguments = args
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}

fun android.view.View.tv(id: Int): android.widget.TextView = findViewById(id)
fun android.view.View.v(id: Int): android.view.View = findViewById(id)

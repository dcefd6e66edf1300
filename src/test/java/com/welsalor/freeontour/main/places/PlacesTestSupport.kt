package com.welsalor.freeontour.main.places

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.system.Preferences
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The search keys the main screen would store, and user 1 signed in with a token the server knows. */
fun signIn(standIn: StandInRule, signedIn: Boolean = true): Preferences {
    val preferences = GlobalContext.get().get<Preferences>()
    preferences["algoliaAppId"] = standIn.server.data.algoliaAppId
    preferences["algoliaKeyGeneral"] = standIn.server.data.algoliaKeyGeneral
    if (signedIn) standIn.signIn()
    return preferences
}

/** Like waitUntil, but lets the clock run so that layout passes and posted work happen too. */
fun settle(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(10)
    }
}

/** Every fragment of the activity, children included. */
fun FragmentActivity.allFragments(): List<Fragment> {
    fun walk(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + walk(it.childFragmentManager.fragments) }
    return walk(supportFragmentManager.fragments)
}

inline fun <reified F : Fragment> FragmentActivity.fragment(): F? = allFragments().filterIsInstance<F>().firstOrNull { it.view != null }

fun <V : View> Fragment.find(id: Int): V = requireView().findViewById(id)

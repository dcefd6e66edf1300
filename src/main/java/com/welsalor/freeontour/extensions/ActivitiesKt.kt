/*
 * Extension functions on FragmentActivity that start activities, show snackbars, run fragment
 * transactions, open share, dial, email, web and map intents, and install a toolbar. Each acts
 * only on the activity it is called on, and no state is shared between them. The snackbar helpers
 * attach to the activity's content root and quietly do nothing when that view is absent. The
 * fragment helpers differ only in add versus replace and in whether the commit is queued or run at
 * once.
 */
package com.welsalor.freeontour.extensions

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.welsalor.freeontour.R
import com.welsalor.freeontour.main.routes.receiver.RouteShareReceiverActivity
import com.google.android.material.snackbar.Snackbar

/**
 * The reified T lets the target class be named at the call site, and setup runs on the intent
 * before launch; the default requestCode of -1 is negative, so no result is delivered to
 * onActivityResult.
 */
inline fun <reified T : Any> FragmentActivity.launchActivity(
    requestCode: Int = -1,
    noinline setup: Intent.() -> Unit = {}
) {
    val intent = Intent(this, T::class.java)
    intent.setup()
    startActivityForResult(intent, requestCode)
}

/**
 * Shows a long snackbar on the content root, and does nothing if findViewById returns null.
 */
fun FragmentActivity.snack(@StringRes messageId: Int) {
    val view: View? = findViewById(android.R.id.content)
    view?.let {
        Snackbar.make(it, messageId, Snackbar.LENGTH_LONG).show()
    }
}

fun FragmentActivity.snack(message: String) {
    val view: View? = findViewById(android.R.id.content)
    view?.let {
        Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
    }
}

/**
 * The indefinite snackbar stays until the action is tapped or it is dismissed, and tapping the
 * action runs f.
 */
fun FragmentActivity.snack(@StringRes message: Int, @StringRes action: Int, f: () -> Unit = {}) {
    val view: View? = findViewById(android.R.id.content)
    view?.let {
        Snackbar.make(it, message, Snackbar.LENGTH_INDEFINITE)
            .setAction(action) { f() }
            .show()
    }
}

fun FragmentActivity.snack(message: String, @StringRes action: Int, f: () -> Unit = {}) {
    val view: View? = findViewById(android.R.id.content)
    view?.let {
        Snackbar.make(it, message, Snackbar.LENGTH_INDEFINITE)
            .setAction(action) { f() }
            .show()
    }
}

/**
 * commitAllowingStateLoss lets this run after the state is saved without throwing, but the change
 * can then be lost on restore; when addToBackstack is set, the back stack entry is named by tag.
 */
fun FragmentActivity.addFragment(
    @IdRes containerId: Int = android.R.id.content,
    fragment: Fragment = Fragment(),
    tag: String? = null,
    addToBackstack: Boolean = false
) {
    supportFragmentManager.beginTransaction()
        .add(containerId, fragment, tag)
        .apply { if (addToBackstack) addToBackStack(tag) }
        .commitAllowingStateLoss()
}

fun FragmentActivity.replaceFragment(
    @IdRes containerId: Int = android.R.id.content,
    fragment: Fragment = Fragment(),
    tag: String? = null,
    addToBackstack: Boolean = false
) {
    supportFragmentManager.beginTransaction()
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .replace(containerId, fragment, tag)
        .apply { if (addToBackstack) addToBackStack(tag) }
        .commitAllowingStateLoss()
}

/**
 * commitNow runs the transaction synchronously, so the new fragment is attached by the time this
 * returns.
 */
fun FragmentActivity.replaceFragmentNow(
    @IdRes containerId: Int = android.R.id.content,
    fragment: Fragment = Fragment(),
    tag: String? = null,
    addToBackstack: Boolean = false
) {
    supportFragmentManager.beginTransaction()
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .replace(containerId, fragment, tag)
        .apply { if (addToBackstack) addToBackStack(tag) }
        .commitNow()
}

/**
 * Returns silently when no fragment has this tag, and the same holds for hideFragment.
 */
fun FragmentActivity.showFragment(tag: String) {
    val fragment = supportFragmentManager.findFragmentByTag(tag)
    fragment ?: return
    supportFragmentManager.beginTransaction()
        .show(fragment!!)
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .commitAllowingStateLoss()
}

fun FragmentActivity.hideFragment(tag: String) {
    val fragment = supportFragmentManager.findFragmentByTag(tag)
    fragment ?: return
    supportFragmentManager.beginTransaction()
        .hide(fragment!!)
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .commitAllowingStateLoss()
}

/**
 * Opens a chooser for sending url as plain text; with showCar it also offers an in-app
 * RouteShareReceiverActivity entry labelled button_send_to_car and marked by the extra
 * bundle_share_car.
 */
fun FragmentActivity.share(url: String = "", showCar: Boolean = false) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, url)
    val initialIntents = arrayListOf<LabeledIntent>()
    if (showCar) {
        val carIntent = Intent()
        carIntent.component =
            ComponentName(this, RouteShareReceiverActivity::class.java)
        carIntent.action = Intent.ACTION_SEND
        carIntent.type = "text/plain"
        carIntent.putExtra("bundle_share_car", true)
        carIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        initialIntents.add(
            LabeledIntent(
                carIntent,
                packageName,
                getString(R.string.button_send_to_car),
                R.drawable.ic_send
            )
        )
    }
    val chooser = Intent.createChooser(intent, "")
    // EXTRA_INITIAL_INTENTS is only attached when the car entry exists, so showCar=false gives a
    // plain chooser.
    if (initialIntents.isNotEmpty()) {
        chooser.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            initialIntents.toTypedArray()
        )
    }
    startActivity(chooser)
}

fun FragmentActivity.call(telNumber: String) {
    val intent = Intent(Intent.ACTION_DIAL)
    // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
    intent.data = Uri.parse("tel:$telNumber")
    startActivity(intent)
}

fun FragmentActivity.email(address: String) {
    // Uri.fromParts encodes the address into a mailto URI, and the chooser lists the mail apps
    // that handle it.
    startActivity(
        Intent.createChooser(
            Intent(
                Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", address, null)
            ), ""
        )
    )
}

fun FragmentActivity.openUrl(url: String) {
    var formattedUrl = url
    if (!formattedUrl.startsWith("http://") && !formattedUrl.startsWith("https://")) {
        formattedUrl = "http://$formattedUrl"
    }
    startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(formattedUrl)), ""))
}

fun FragmentActivity.openMaps(geoLat: Double, geoLong: Double, name: String) {
    // The q parameter drops a pin labelled with name, so 48.1, 11.5, "Camp" gives
    // "geo:48.1,11.5?q=48.1,11.5(Camp)".
    val intentUri = Uri.parse("geo:$geoLat,$geoLong?q=$geoLat,$geoLong($name)")
    val intent = Intent(Intent.ACTION_VIEW, intentUri)
    // A null resolveActivity means no app handles geo URIs, so a snackbar error is shown instead
    // of starting the intent.
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
    } else {
        snack(R.string.error_google_maps_not_found)
    }
}


fun FragmentActivity.setupToolbar(
    @IdRes toolbarId: Int = com.welsalor.freeontour_v2.R.id.toolbar,
    title: String = "",
    homeAsUp: Boolean = false
) {
    // setSupportActionBar exists only on AppCompatActivity, so other activities are left
    // untouched; a missing toolbar view is skipped too.
    if (this !is AppCompatActivity) {
        return
    }
    val toolbarView: Toolbar? = findViewById(toolbarId)
    toolbarView?.let {
        setSupportActionBar(it)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(homeAsUp)
    }
}

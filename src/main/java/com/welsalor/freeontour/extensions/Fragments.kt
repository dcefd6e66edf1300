/*
 * Fragment helpers for starting activities for a result, putting typed values into the arguments
 * Bundle, changing child fragments, and showing snackbars on the fragment's view. Fragment changes
 * go through childFragmentManager and commit with commitAllowingStateLoss. That lets them run
 * after state is saved, but such changes can be lost when the fragment is restored.
 */
package com.welsalor.freeontour.extensions

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

/**
 * With the default requestCode of -1, startActivityForResult delivers no result to
 * onActivityResult; pass a value of 0 or more to get one.
 */
inline fun <reified T : Any> Fragment.launchActivity(requestCode: Int = -1, setup: Intent.() -> Unit = {}) {
    val intent = Intent(this.activity, T::class.java)
    intent.setup()
    startActivityForResult(intent, requestCode)
}

/**
 * Existing arguments are reused, so earlier keys stay. Calls chain, e.g. f.addToBundle("a",
 * 1).addToBundle("b", "x"). A null or any type not checked below is not stored, but the bundle is
 * still assigned.
 */
fun Fragment.addToBundle(key: String, item: Any?): Fragment {
    val bundle = arguments ?: Bundle()

    if (item is Int) {
        bundle.putInt(key, item)
    }

    if (item is Float) {
        bundle.putFloat(key, item)
    }

    if (item is Double) {
        bundle.putDouble(key, item)
    }

    if (item is Long) {
        bundle.putLong(key, item)
    }

    if (item is String) {
        bundle.putString(key, item)
    }

    if (item is Boolean) {
        bundle.putBoolean(key, item)
    }

    if (item is Parcelable) {
        bundle.putParcelable(key, item)
    }

    // setArguments throws IllegalStateException once the fragment's state has been saved, so call
    // this before adding the fragment.
    arguments = bundle
    return this
}

fun Fragment.addFragment(
    @IdRes containerId: Int = android.R.id.content,
    fragment: Fragment = Fragment(),
    tag: String? = null,
    addToBackstack: Boolean = false) {
    val transaction = childFragmentManager.beginTransaction().apply {
        add(containerId, fragment, tag)

        // The back stack entry is named by tag, so popping by that name undoes this add.
        if (addToBackstack) addToBackStack(tag)
    }

    transaction.commitAllowingStateLoss()
}

/**
 * Does nothing when no child fragment has this tag.
 */
fun Fragment.removeFragment(tag: String) {
    childFragmentManager.findFragmentByTag(tag)?.let { fragment ->
        val transaction = childFragmentManager.beginTransaction().apply {
            remove(fragment)
        }
        transaction.commitAllowingStateLoss()
    }
}

fun Fragment.replaceFragment(
    @IdRes containerId: Int = android.R.id.content,
    fragment: Fragment = Fragment(),
    tag: String? = null,
    addToBackstack: Boolean = false) {
    val transaction = childFragmentManager.beginTransaction().apply {
        // replace removes every fragment currently in the container before adding this one.
        replace(containerId, fragment, tag)

        if (addToBackstack) addToBackStack(tag)
    }

    transaction.commitAllowingStateLoss()
}

/**
 * Same type checks as the Fragment version, but item cannot be null and the DialogFragment type is
 * kept for chaining.
 */
fun DialogFragment.addToBundle(key: String, item: Any): DialogFragment {
    val bundle = arguments ?: Bundle()

    if (item is Int) {
        bundle.putInt(key, item)
    }

    if (item is Float) {
        bundle.putFloat(key, item)
    }

    if (item is Double) {
        bundle.putDouble(key, item)
    }

    if (item is Long) {
        bundle.putLong(key, item)
    }

    if (item is String) {
        bundle.putString(key, item)
    }

    if (item is Boolean) {
        bundle.putBoolean(key, item)
    }

    if (item is Parcelable) {
        bundle.putParcelable(key, item)
    }

    arguments = bundle
    return this
}

/**
 * id must name a view inside the dialog's own view. Nothing is shown if the view is not created
 * yet or has no such id.
 */
fun DialogFragment.snack(id:Int, message: String) {
    view?.findViewById<View>(id)?.let {
        Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
    }
}

/**
 * Nothing is shown while view is null, that is, before onCreateView returns or after the view is
 * destroyed.
 */
fun Fragment.snack(message: String) {
    this.view?.let {
        Snackbar.make(it, message, Snackbar.LENGTH_LONG).show()
    }
}

fun Fragment.snack(@StringRes id: Int) {
    this.view?.let {
        Snackbar.make(it, id, Snackbar.LENGTH_LONG).show()
    }
}

/*
 * Hosts the place search screen by laying out a container and placing a PlaceSearchFragment in it.
 * The activity passes the intent's camping flag on to the fragment under the same bundle key.
 */
package com.welsalor.freeontour.main.places.search

import android.os.Bundle

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.replaceFragment

import org.koin.android.ext.android.get

class PlaceSearchActivity : BaseActivity() {
    /**
     * The presenter is resolved from Koin on first access.
     */
    override val presenter: PlaceSearchMvp.Presenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<PlaceSearchMvp.Presenter>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_places)
        replaceFragment(
            R.id.container, PlaceSearchFragment().addToBundle(
                "bundle_is_camping", intent.getBooleanExtra(
                    "bundle_is_camping", true
                )
            )
        )
    }
}

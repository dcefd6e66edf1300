/*
 * Shows the places screen by adding a PlacesFragment on a fresh launch. The fragment's arguments
 * get the pitch id and camping flag copied from the launching intent. There is no presenter, and
 * exit just finishes the activity.
 */
package com.welsalor.freeontour.main.places

import android.os.Bundle
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.extensions.addFragment
import com.welsalor.freeontour.extensions.addToBundle

/**
 * Activity that hosts [PlacesFragment].
 */
class PlacesActivity : BaseActivity() {

    override val presenter: BasePresenter<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation a saved state exists and the fragment manager brings back the earlier
        // fragment, so adding only here avoids a duplicate.
        if (savedInstanceState == null) {
            // Falls back to -1 when the intent carries no id; the camping flag falls back to
            // false.
            val cid = intent.getLongExtra("bundle_camping_pitch_id", -1L)
            val isCamping = intent.getBooleanExtra("bundle_is_camping", false)
            addFragment(
                fragment = PlacesFragment()
                    .addToBundle("bundle_camping_pitch_id", cid)
                    .addToBundle("bundle_is_camping", isCamping)
            )
        }
    }

    override fun exit() = finish()
}

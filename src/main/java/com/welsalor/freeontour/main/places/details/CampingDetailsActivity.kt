/*
 * Hosts one CampingDetailsFragment, copying the pitch id, slug and camping flag from the launching
 * intent into the fragment's arguments under the same keys.
 */
package com.welsalor.freeontour.main.places.details

import android.os.Bundle
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.extensions.addFragment
import com.welsalor.freeontour.extensions.addToBundle

class CampingDetailsActivity : BaseActivity() {

    /**
     * This activity has no presenter; the hosted fragment brings its own.
     */
    override val presenter: BasePresenter<*>?
        get() = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the fragment manager restores the earlier fragment, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            // Missing extras fall back to id -1, an empty slug and false.
            val id = intent.getLongExtra("bundle_camping_pitch_id", -1)
            val slug = intent.getStringExtra("bundle_camping_pitch_slug") ?: ""
            val isCamping = intent.getBooleanExtra("bundle_is_camping", false)
            CampingDetailsFragment()
                .addToBundle("bundle_camping_pitch_id", id)
                .addToBundle("bundle_camping_pitch_slug", slug)
                .addToBundle("bundle_is_camping", isCamping)
                .also { addFragment(fragment = it) }
        }
    }

    override fun exit() {
        finish()
    }
}

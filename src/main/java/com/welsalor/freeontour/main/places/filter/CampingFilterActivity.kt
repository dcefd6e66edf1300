/*
 * Hosts the camping filter screen by adding a CampingFilterFragment to the filter container. It
 * forwards the intent's "bundle_is_camping" flag to the fragment, defaulting to true when the
 * extra is absent, and has no presenter of its own.
 */
package com.welsalor.freeontour.main.places.filter

import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.extensions.addFragment
import com.welsalor.freeontour.extensions.addToBundle

class CampingFilterActivity : BaseActivity() {

    override val presenter: BasePresenter<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camping_filter)
        val fragment =
            CampingFilterFragment().addToBundle(
                "bundle_is_camping",
                intent.getBooleanExtra("bundle_is_camping", true)
            )
        addFragment(findViewById<LinearLayout>(R.id.filter_container).id, fragment)
    }

    /**
     * Reports every menu item as consumed without calling the superclass handler.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = true

}

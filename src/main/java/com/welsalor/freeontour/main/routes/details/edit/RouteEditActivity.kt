/*
 * Hosts the route editing screen: on first creation it adds a RouteEditFragment carrying the
 * intent's route id (default -1), and the savedInstanceState check prevents a second fragment from
 * being added after recreation. It has no presenter, and exit() only finishes the activity.
 */
package com.welsalor.freeontour.main.routes.details.edit

import android.os.Bundle

import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.extensions.addFragment
import com.welsalor.freeontour.extensions.addToBundle

class RouteEditActivity : BaseActivity() {

    override val presenter: BasePresenter<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val routeId = intent.getLongExtra("bundle_route_id", -1)
            addFragment(fragment = RouteEditFragment().addToBundle("bundle_route_id", routeId))
        }
    }

    override fun exit() {
        finish()
    }
}

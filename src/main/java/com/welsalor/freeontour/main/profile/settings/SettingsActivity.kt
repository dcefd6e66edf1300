/*
 * Hosts SettingsFragment in an activity that has no presenter of its own; exit() just finishes the
 * activity.
 */
package com.welsalor.freeontour.main.profile.settings

import android.os.Bundle
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.extensions.addFragment

class SettingsActivity : BaseActivity() {
    override val presenter: BasePresenter<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(fragment = SettingsFragment())
        }
    }

    override fun exit() {
        finish()
    }
}

package com.welsalor.freeontour.onboarding.register

import android.os.Bundle
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.onboarding.REGISTER_PROFILE_FRAGMENT
import com.welsalor.freeontour.onboarding.register.profile.RegisterProfileFragment

/**
 * Hosts the three register steps in R.id.container, starting with the profile step; each step
 * replaces the previous one on the back stack.
 */
class RegisterActivity : BaseActivity() {

    override val presenter: BasePresenter<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, RegisterProfileFragment(), REGISTER_PROFILE_FRAGMENT)
                .commit()
        }
    }
}

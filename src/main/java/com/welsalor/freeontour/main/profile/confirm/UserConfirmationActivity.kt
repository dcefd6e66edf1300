/*
 * Hosts the profile confirmation screen by putting one of two fragments into the layout's
 * container under the same tag. A boolean intent extra picks the register confirmation fragment;
 * otherwise the general confirmation fragment is used.
 */
package com.welsalor.freeontour.main.profile.confirm

import android.os.Bundle
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.extensions.replaceFragmentNow
import com.welsalor.freeontour.main.profile.confirm.register.UserRegisterConfirmationFragment

class UserConfirmationActivity : BaseActivity() {

  override val presenter: BasePresenter<*>? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_route_detail)
    // With no extras the flag lookup is skipped; an extras bundle without the key reads as false,
    // and both cases fall through to the general fragment.
    if (intent.extras != null) {
      val openRegisterVerify = intent.extras?.getBoolean("bundle_open_register_verify_if_needed", false)
      if (openRegisterVerify!!) {
        replaceFragmentNow(R.id.container, UserRegisterConfirmationFragment(), "fragment_user_confirmation_tag")
        return
      }
    }

    replaceFragmentNow(R.id.container, UserConfirmationFragment(), "fragment_user_confirmation_tag")
  }

  override fun exit() {
    finish()
  }
}

/*
 * Shows a screen for signed-out users whose register and login buttons start RegisterActivity and
 * OnboardingActivity. onCreateView inflates the layout, and onViewCreated then wires the buttons
 * and adjusts text and background from two optional boolean arguments. Without arguments, the
 * layout's own title, description and background stay.
 */
package com.welsalor.freeontour.unauthorised

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.welsalor.freeontour.R
import com.welsalor.freeontour.onboarding.OnboardingActivity
import com.welsalor.freeontour.onboarding.register.RegisterActivity
import com.welsalor.freeontour.views.TextViewCompat

class UnauthorisedFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_unauthorised, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView is safe to call here because onViewCreated runs only after onCreateView
        // returned a view.
        requireView().findViewById<TextViewCompat>(R.id.button_register).setOnClickListener {
            startActivity(Intent(context, RegisterActivity::class.java))
        }
        requireView().findViewById<TextViewCompat>(R.id.button_login).setOnClickListener {
            startActivity(Intent(context, OnboardingActivity::class.java))
        }

        // getBoolean yields false for a missing key, so the texts change only when bundle_routes
        // was set to true; they reuse the carousel's second-page strings.
        if (arguments != null && arguments!!.getBoolean("bundle_routes")) {
            requireView().findViewById<TextView>(R.id.text_title).text =
                getString(R.string.onboarding_carousel_page_2_title)
            requireView().findViewById<TextView>(R.id.text_description).text =
                getString(R.string.onboarding_carousel_page_2_description)
        }

        // Checked independently of bundle_routes, so both changes can apply together; this swaps
        // the scroll container's background for the blurred map drawable.
        if (arguments != null && arguments!!.getBoolean("bundle_map")) {
            requireView().findViewById<ScrollView>(R.id.container).background =
                resources.getDrawable(R.drawable.blur_mobile_portrait_map)
        }
    }

}

/*
 * Shows a swipeable three-page carousel to signed-out users, with buttons that open the register
 * and onboarding screens and a close icon that acts as back. onCreate applies the theme, inflates
 * the layout, then builds the pager and wires the listeners, so both helpers depend on the layout
 * already being set. The activity supplies no presenter.
 */
package com.welsalor.freeontour.unauthorised

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.onboarding.OnboardingActivity
import com.welsalor.freeontour.onboarding.register.RegisterActivity
import com.welsalor.freeontour.views.TextViewCompat
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

class CarouselActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in place before any views are created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_carousel)

        setViewPager()
        setListeners()
    }

    private fun setViewPager() {
        val adapter = CarouselAdapter(supportFragmentManager)

        // The order of addFragment calls is the page order: campsites, then favorites, then
        // routes.
        adapter.addFragment(CarouselFragmentCampsites())
        adapter.addFragment(CarouselFragmentFavorites())
        adapter.addFragment(CarouselFragmentRoutes())

        findViewById<ViewPager>(R.id.view_pager).adapter = adapter

        findViewById<ScrollingPagerIndicator>(R.id.dots_indicator).attachToPager(findViewById(R.id.view_pager))
    }

    private fun setListeners() {
        findViewById<TextViewCompat>(R.id.button_register).setOnClickListener { startActivity(
            Intent(context(), RegisterActivity::class.java)
        ) }
        findViewById<TextViewCompat>(R.id.button_login).setOnClickListener { startActivity(
            Intent(context(), OnboardingActivity::class.java)
        ) }

        // Returning true consumes every touch event, but back is triggered only on ACTION_UP, so
        // one press fires once on release.
        findViewById<ImageView>(R.id.close).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) onBackPressed()
            true
        }
    }

    override val presenter: BasePresenter<*>?
        get() = null
}

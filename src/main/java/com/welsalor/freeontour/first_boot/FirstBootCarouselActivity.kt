/*
 * Shows a three-page swipeable intro that closes when the user steps past the last page or touches
 * close. On creation it builds the pager and dot indicator and wires both controls. It then has
 * the injected presenter record the first boot as done before attaching this view.
 */
package com.welsalor.freeontour.first_boot

import android.os.Bundle
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.unauthorised.CarouselAdapter
import kotlinx.android.synthetic.main.activity_first_boot_carousel.*
import org.koin.android.ext.android.inject

class FirstBootCarouselActivity : BaseActivity(), FirstBootCarouselMvp.View {

    private val presenterInstance: FirstBootCarouselMvp.Presenter by inject()

    public override val presenter: FirstBootCarouselMvp.Presenter
        get() = presenterInstance

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout uses it.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_boot_carousel)

        setViewPager()
        setListeners()

        presenter.setFirstBoot(false)
        presenter.onAttach(this)
    }

    private fun setViewPager() {
        val carouselAdapter = CarouselAdapter(supportFragmentManager)
        carouselAdapter.addFragment(CarouselFragmentDiscover())
        carouselAdapter.addFragment(CarouselFragmentPlans())
        carouselAdapter.addFragment(CarouselFragmentTravel())
        view_pager.adapter = carouselAdapter
        dots_indicator.attachToPager(view_pager)
    }

    private fun setListeners() {
        button_continue.setOnClickListener {
            // The last page has index count - 1, for example 2 of 3 pages, and there the button
            // finishes the screen; otherwise it advances one page.
            if (view_pager.currentItem >= (view_pager.adapter?.count ?: 0) - 1) finish()
            else view_pager.setCurrentItem(view_pager.currentItem + 1)
        }

        close.setOnTouchListener { _, _ ->
            finish()
            true
        }
    }

}

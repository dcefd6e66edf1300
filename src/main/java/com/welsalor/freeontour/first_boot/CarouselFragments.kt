package com.welsalor.freeontour.first_boot

import androidx.fragment.app.Fragment
import com.welsalor.freeontour.R

/**
 * The first-boot carousel's pages, in the order FirstBootCarouselActivity adds them.
 */
class CarouselFragmentDiscover : Fragment(R.layout.fragment_first_boot_discover)

class CarouselFragmentPlans : Fragment(R.layout.fragment_first_boot_plans)

class CarouselFragmentTravel : Fragment(R.layout.fragment_first_boot_travel)

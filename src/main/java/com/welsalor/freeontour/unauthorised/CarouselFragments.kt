package com.welsalor.freeontour.unauthorised

import androidx.fragment.app.Fragment
import com.welsalor.freeontour.R

/**
 * The guest carousel's pages, in the order CarouselActivity adds them.
 */
class CarouselFragmentCampsites : Fragment(R.layout.fragment_carousel_campsites)

class CarouselFragmentFavorites : Fragment(R.layout.fragment_carousel_favorites)

class CarouselFragmentRoutes : Fragment(R.layout.fragment_carousel_routes)

/*
 * Builds a CampingRatePresenter for Koin from the places manager and a Gson taken from the
 * container rather than a new Gson instance.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.places.details.rate.CampingRateMvp
import com.welsalor.freeontour.main.places.details.rate.CampingRatePresenter
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.google.gson.Gson
import org.koin.core.definition.Definition

internal val CampingRatePresenterDefinition: Definition<CampingRateMvp.Presenter> =
{ _ ->
    CampingRatePresenter(get<ApiPlacesManager>(), get<Gson>())
}

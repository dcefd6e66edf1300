/*
 * Builds a CampingFilterPresenter for Koin; its PlacesFilters is resolved from the container by
 * type, just as CampingPlacesPresenter's is, so with PlacesFilters registered as a single both
 * presenters work on one filter object.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.places.filter.CampingFilterMvp
import com.welsalor.freeontour.main.places.filter.CampingFilterPresenter
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.system.Preferences
import org.koin.core.definition.Definition

internal val CampingFilterPresenterDefinition: Definition<CampingFilterMvp.Presenter> =
{ _ ->
    CampingFilterPresenter(get<Preferences>(), get<ApiPlacesManager>(), get<Context>(), get<PlacesFilters>())
}

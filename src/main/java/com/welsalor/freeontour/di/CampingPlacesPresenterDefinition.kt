/*
 * Builds a CampingPlacesPresenter for Koin from seven dependencies resolved by type, among them
 * the search manager and the PlacesFilters that CampingFilterPresenter also receives. If no
 * definition for one of these types is loaded, the matching get fails when the presenter is first
 * looked up, not at start-up.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.camping.CampingPlacesMvp
import com.welsalor.freeontour.main.places.camping.CampingPlacesPresenter
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.system.Preferences
import org.koin.core.definition.Definition

internal val CampingPlacesPresenterDefinition: Definition<CampingPlacesMvp.Presenter> =
{ _ ->
    CampingPlacesPresenter(get<ApiManager>(), get<ApiPlacesManager>(), get<Preferences>(), get<Context>(), get<SearchManager>(), get<PlacesFilters>(), get<FirebaseLogging>())
}

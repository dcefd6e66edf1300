/*
 * Builds a CampingDetailsPresenter for Koin from the preferences, the general, places and
 * authentication API managers and Firebase logging, each resolved by type; as a factory entry in
 * mainModule it yields a new presenter on every lookup.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.details.CampingDetailsMvp
import com.welsalor.freeontour.main.places.details.CampingDetailsPresenter
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.system.Preferences
import org.koin.core.definition.Definition

internal val CampingDetailsPresenterDefinition: Definition<CampingDetailsMvp.Presenter> =
{ _ ->
    CampingDetailsPresenter(get<Preferences>(), get<ApiManager>(), get<ApiPlacesManager>(),
            get<ApiAuthenticationManager>(), get<FirebaseLogging>())
}

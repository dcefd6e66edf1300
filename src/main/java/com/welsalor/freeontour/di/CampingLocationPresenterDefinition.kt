/*
 * Builds a CampingLocationPresenter for Koin from preferences, the places manager, Context, a
 * RouteClient and Firebase logging. The arguments are positional, so a change to the presenter's
 * constructor order must be mirrored here.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.details.location.CampingLocationMvp
import com.welsalor.freeontour.main.places.details.location.CampingLocationPresenter
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.system.Preferences
import org.koin.core.definition.Definition

internal val CampingLocationPresenterDefinition: Definition<CampingLocationMvp.Presenter> =
{ _ ->
    CampingLocationPresenter(get<Preferences>(), get<ApiPlacesManager>(), get<Context>(), get<RouteClient>(), get<FirebaseLogging>())
}

/*
 * Koin definition for the place map screen. invoke looks up eight collaborators in the requesting
 * scope, among them location, permission and device helpers, and constructs a PlaceMapPresenter
 * from them.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.location.LocationManager
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.main.places.map.PlaceMapMvp
import com.welsalor.freeontour.main.places.map.PlaceMapPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.Preferences

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlaceMapPresenterDefinition : Function2<Scope, DefinitionParameters, PlaceMapMvp.Presenter> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): PlaceMapMvp.Presenter {
        // Lookups run left to right, so the first type without a definition stops construction
        // with a Koin error before the presenter exists. Unlike the pitches definition, this one
        // passes no Context or FirebaseLogging.
        return PlaceMapPresenter(
            scope.get<Preferences>(),
            scope.get<ApiManager>(),
            scope.get<ApiPlacesManager>(),
            scope.get<LocationManager>(),
            scope.get<Permissions>(),
            scope.get<Device>(),
            scope.get<PlacesFilters>(),
            scope.get<SearchManager>()
        )
    }
}

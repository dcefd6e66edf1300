/*
 * Builds the top-level places presenter from the Preferences and PlacesFilters beans of the
 * calling scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.places.PlacesMvp
import com.welsalor.freeontour.main.places.PlacesPresenter
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.system.Preferences

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlacesPresenterDefinition : Function2<Scope, DefinitionParameters, PlacesMvp.Presenter> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): PlacesMvp.Presenter {
        // PlacesFilters is resolved here as well as in the pitches and map definitions. If Koin
        // holds a single instance, all three presenters see the same filter object.
        return PlacesPresenter(
            scope.get<Preferences>(),
            scope.get<PlacesFilters>()
        )
    }
}

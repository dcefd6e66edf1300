/*
 * Supplies Koin with a PitchesMvp.Presenter. It resolves seven dependencies from the calling scope
 * and hands them, by position, to a new PitchesPresenter.
 */
package com.welsalor.freeontour.di

import android.content.Context

import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.main.places.pitches.PitchesMvp
import com.welsalor.freeontour.main.places.pitches.PitchesPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.system.Preferences

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PitchesPresenterDefinition : Function2<Scope, DefinitionParameters, PitchesMvp.Presenter> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): PitchesMvp.Presenter {
        // The PlacesFilters and SearchManager passed here are whatever instances the scope holds
        // for those types. Whether they are shared with the map and places presenters depends on
        // how those beans are registered.
        return PitchesPresenter(
            scope.get<ApiManager>(),
            scope.get<ApiPlacesManager>(),
            scope.get<Context>(),
            scope.get<SearchManager>(),
            scope.get<PlacesFilters>(),
            scope.get<Preferences>(),
            scope.get<FirebaseLogging>()
        )
    }
}

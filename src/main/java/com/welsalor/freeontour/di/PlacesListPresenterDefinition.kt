/*
 * Creates a PlacesListPresenter for Koin, injecting just the Preferences bean found in the
 * requesting scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.places.landscape.list.PlacesListMvp
import com.welsalor.freeontour.main.places.landscape.list.PlacesListPresenter
import com.welsalor.freeontour.system.Preferences

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Implementing Function2 lets this object be passed wherever Koin expects a definition taking a
 * scope and definition parameters.
 */
internal object PlacesListPresenterDefinition : Function2<Scope, DefinitionParameters, PlacesListMvp.Presenter> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): PlacesListMvp.Presenter {
        return PlacesListPresenter(
            scope.get<Preferences>()
        )
    }
}

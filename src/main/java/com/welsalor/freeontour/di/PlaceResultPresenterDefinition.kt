/*
 * Resolves SearchManager, Context and Preferences from the Koin scope and returns a new
 * PlaceResultPresenter built from them, typed as the PlaceResultMvp.Presenter interface.
 */
package com.welsalor.freeontour.di

import android.content.Context

import com.welsalor.freeontour.main.places.search.PlaceResultMvp
import com.welsalor.freeontour.main.places.search.PlaceResultPresenter
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.system.Preferences

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlaceResultPresenterDefinition : Function2<Scope, DefinitionParameters, PlaceResultMvp.Presenter> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): PlaceResultMvp.Presenter {
        // Context is taken from the scope like any other bean, so a Context definition has to be
        // registered wherever this definition is used.
        return PlaceResultPresenter(
            scope.get<SearchManager>(),
            scope.get<Context>(),
            scope.get<Preferences>()
        )
    }
}

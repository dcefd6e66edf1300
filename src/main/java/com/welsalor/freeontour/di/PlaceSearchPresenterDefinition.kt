/*
 * Koin factory for the place search presenter, whose only dependency is the FirebaseLogging
 * instance resolved from the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.search.PlaceSearchMvp
import com.welsalor.freeontour.main.places.search.PlaceSearchPresenter

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlaceSearchPresenterDefinition : Function2<Scope, DefinitionParameters, PlaceSearchMvp.Presenter> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): PlaceSearchMvp.Presenter {
        // The result is exposed as PlaceSearchMvp.Presenter, so callers depend only on that
        // interface and not on the concrete class.
        return PlaceSearchPresenter(
            scope.get<FirebaseLogging>()
        )
    }
}

/*
 * Builds the routes presenter from the scope's preferences and route filters, returning it as the
 * MVP presenter interface.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.routes.RoutesMvp
import com.welsalor.freeontour.main.routes.RoutesPresenter
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RoutesPresenterDefinition : (Scope, DefinitionParameters) -> RoutesMvp.Presenter {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): RoutesMvp.Presenter {
        // The definition parameters go unused; both arguments come from the scope, in the order
        // the constructor declares them.
        return RoutesPresenter(
            scope.get<Preferences>(),
            scope.get<RoutesFilters>()
        )
    }
}

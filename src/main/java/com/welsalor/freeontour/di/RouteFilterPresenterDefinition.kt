/*
 * Creates the route filter presenter for Koin from preferences, the places API manager, a context
 * and a RoutesFilters instance, all fetched from the scope passed in.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.routes.filter.RouteFilterMvp
import com.welsalor.freeontour.main.routes.filter.RouteFilterPresenter
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("RemoveExplicitTypeArguments")
internal object RouteFilterPresenterDefinition :
    Function2<Scope, DefinitionParameters, RouteFilterMvp.Presenter> {
    /**
     * RoutesFilters is resolved from the scope like the services, so the module's definition for
     * it decides whether this presenter shares the instance with other resolvers.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): RouteFilterMvp.Presenter =
        RouteFilterPresenter(
            scope.get<Preferences>(),
            scope.get<ApiPlacesManager>(),
            scope.get<Context>(),
            scope.get<RoutesFilters>()
        )
}

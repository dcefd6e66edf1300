/*
 * Gives Koin a way to build the route search results presenter. It pulls the search manager,
 * context, formatter and preferences out of the current scope.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.routes.search.RouteResultMvp
import com.welsalor.freeontour.main.routes.search.RouteResultPresenter
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("RemoveExplicitTypeArguments")
internal object RouteResultPresenterDefinition :
    Function2<Scope, DefinitionParameters, RouteResultMvp.Presenter> {
    /**
     * The parameters are split across lines only for width; the body is a single expression that
     * returns the new presenter.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): RouteResultMvp.Presenter =
        RouteResultPresenter(
            scope.get<SearchManager>(),
            scope.get<Context>(),
            scope.get<Formatter>(),
            scope.get<Preferences>()
        )
}

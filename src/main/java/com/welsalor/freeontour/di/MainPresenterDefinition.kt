/*
 * Gives Koin a factory that builds MainPresenter as MainMvp.Presenter. It passes in preferences,
 * the route client, the general and profile API managers, Context, the search manager and the
 * permissions helper, all resolved from the calling scope.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.MainMvp
import com.welsalor.freeontour.main.MainPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MainPresenterDefinition : Function2<Scope, DefinitionParameters, MainMvp.Presenter> {
    /**
     * The seven lookups run in argument order. Each must find a definition of its type in the
     * scope, or the presenter is not built.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): MainMvp.Presenter = MainPresenter(
        scope.get<Preferences>(),
        scope.get<RouteClient>(),
        scope.get<ApiManager>(),
        scope.get<ApiProfileManager>(),
        scope.get<Context>(),
        scope.get<SearchManager>(),
        scope.get<Permissions>()
    )
}

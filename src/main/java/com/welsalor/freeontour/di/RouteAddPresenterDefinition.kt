/*
 * Koin definition for the route-adding screen. Invoking the object returns a new RouteAddPresenter
 * wired to the API manager, input/output helper, permissions helper and context resolved from the
 * scope.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.routes.add.RouteAddMvp
import com.welsalor.freeontour.main.routes.add.RouteAddPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.system.InputOutput
import com.welsalor.freeontour.system.Permissions
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("RemoveExplicitTypeArguments")
internal object RouteAddPresenterDefinition :
    Function2<Scope, DefinitionParameters, RouteAddMvp.Presenter> {
    /**
     * Each invocation constructs a new presenter object; whether that object is shared depends on
     * how the module registers this definition.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): RouteAddMvp.Presenter =
        RouteAddPresenter(
            scope.get<ApiManager>(),
            scope.get<InputOutput>(),
            scope.get<Permissions>(),
            scope.get<Context>()
        )
}

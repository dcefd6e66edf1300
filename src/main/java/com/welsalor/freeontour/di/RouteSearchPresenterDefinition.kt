/*
 * Smallest of these definitions: it builds a RouteSearchPresenter whose only dependency is the
 * Firebase logging helper resolved from the Koin scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.routes.search.RouteSearchMvp
import com.welsalor.freeontour.main.routes.search.RouteSearchPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("RemoveExplicitTypeArguments")
internal object RouteSearchPresenterDefinition :
    Function2<Scope, DefinitionParameters, RouteSearchMvp.Presenter> {
    /**
     * Only FirebaseLogging needs a definition in the scope for this call to resolve.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): RouteSearchMvp.Presenter =
        RouteSearchPresenter(
            scope.get<FirebaseLogging>()
        )
}

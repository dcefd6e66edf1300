/*
 * Provides a RouteClient built from one scope dependency, whose type is set by the RouteClient
 * constructor parameter.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.routesender.RouteClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RouteClientDefinition : Function2<Scope, DefinitionParameters, RouteClient> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = RouteClient(scope.get())
}

/*
 * Supplies Koin with a RoutesFilters by creating a RouteFiltersImpl, which takes no constructor
 * arguments, so the scope and parameters go unused.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.routes.filter.RouteFiltersImpl
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RoutesFiltersDefinition : Function2<Scope, DefinitionParameters, RoutesFilters> {
   override fun invoke(scope: Scope, parameters: DefinitionParameters): RoutesFilters {
      return RouteFiltersImpl()
   }
}

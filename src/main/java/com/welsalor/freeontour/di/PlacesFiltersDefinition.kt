/*
 * Supplies Koin with a PlacesFilters, backed by PlacesFiltersImpl.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.main.places.filter.PlacesFiltersImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlacesFiltersDefinition : Function2<Scope, DefinitionParameters, PlacesFilters> {
   override fun invoke(scope: Scope, parameters: DefinitionParameters): PlacesFilters {
      // Its one constructor argument is resolved from the scope by type; definition parameters are
      // ignored.
      return PlacesFiltersImpl(scope.get())
   }
}

/*
 * Supplies Koin with a Converter as a new ConverterImpl, which takes no dependencies, so neither
 * the scope nor the parameters are read.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.routes.waypoint.Converter
import com.welsalor.freeontour.main.routes.waypoint.ConverterImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConverterDefinition : Function2<Scope, DefinitionParameters, Converter> {
   override fun invoke(scope: Scope, parameters: DefinitionParameters): Converter {
      return ConverterImpl()
   }
}

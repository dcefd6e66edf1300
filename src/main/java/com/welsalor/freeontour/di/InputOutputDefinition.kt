/*
 * Supplies Koin with an InputOutput, constructing InputOutputImpl around one dependency that the
 * scope resolves by parameter type.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.system.InputOutput
import com.welsalor.freeontour.system.InputOutputImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InputOutputDefinition : Function2<Scope, DefinitionParameters, InputOutput> {
   override fun invoke(scope: Scope, parameters: DefinitionParameters): InputOutput {
      return InputOutputImpl(scope.get())
   }
}

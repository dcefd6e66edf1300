/*
 * Supplies Koin with an ApiCardManager, built as ApiCardManagerImpl from three dependencies
 * resolved through the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiCardManagerImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApiCardManagerDefinition : Function2<Scope, DefinitionParameters, ApiCardManager> {
   override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiCardManager {
      // Argument types are inferred from the constructor, in its parameter order; the definition
      // parameters are not read.
      return ApiCardManagerImpl(scope.get(), scope.get(), scope.get())
   }
}

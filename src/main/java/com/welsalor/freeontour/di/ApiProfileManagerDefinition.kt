/*
 * Supplies Koin with an ApiProfileManager, constructing ApiProfileManagerImpl from two
 * dependencies resolved through the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.managers.ApiProfileManagerImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApiProfileManagerDefinition : Function2<Scope, DefinitionParameters, ApiProfileManager> {
   override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiProfileManager {
      // Parameters passed to the definition play no part in the result.
      return ApiProfileManagerImpl(scope.get(), scope.get())
   }
}

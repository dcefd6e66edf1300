/*
 * Supplies Koin with an ApiManager by building ApiManagerImpl from five dependencies, each looked
 * up in the scope by its parameter type.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiManagerImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApiManagerDefinition : Function2<Scope, DefinitionParameters, ApiManager> {
   /**
    * Any DefinitionParameters passed at injection time are unused here.
    */
   override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiManager {
      return ApiManagerImpl(
          scope.get(),
          scope.get(),
          scope.get(),
          scope.get(),
          scope.get())
   }
}

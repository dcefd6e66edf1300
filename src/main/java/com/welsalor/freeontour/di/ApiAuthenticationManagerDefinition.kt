/*
 * Supplies Koin with an ApiAuthenticationManager by building ApiAuthenticationManagerImpl from
 * four dependencies resolved in the calling scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiAuthenticationManagerImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApiAuthenticationManagerDefinition : Function2<Scope, DefinitionParameters, ApiAuthenticationManager> {
   override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiAuthenticationManager {
      // Each scope.get() takes its type from the matching constructor parameter, and Koin throws
      // if a type has no definition.
      return ApiAuthenticationManagerImpl(
          scope.get(),
          scope.get(),
          scope.get(),
          scope.get())
   }
}

/*
 * Supplies Koin with a SearchManager built as SearchManagerImpl from two dependencies resolved in
 * the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.network.managers.SearchManagerImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SearchManagerDefinition : Function2<Scope, DefinitionParameters, SearchManager> {
   override fun invoke(scope: Scope, parameters: DefinitionParameters): SearchManager {
      // Each get() resolves against the constructor parameter type in declaration order.
      return SearchManagerImpl(scope.get(), scope.get())
   }
}

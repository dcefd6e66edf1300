/*
 * Supplies Koin with a Paginate implemented by Pagination from the base package; the object is
 * built without any injected dependency.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.base.Pagination
import com.welsalor.freeontour.network.pagination.Paginate
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PaginationDefinition : Function2<Scope, DefinitionParameters, Paginate> {
   override fun invoke(scope: Scope, parameters: DefinitionParameters): Paginate {
      return Pagination()
   }
}

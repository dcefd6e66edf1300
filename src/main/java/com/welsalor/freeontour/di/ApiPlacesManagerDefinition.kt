/*
 * Supplies Koin with an ApiPlacesManager backed by ApiPlacesManagerImpl.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.managers.ApiPlacesManagerImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApiPlacesManagerDefinition : Function2<Scope, DefinitionParameters, ApiPlacesManager> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiPlacesManager {
        // Both arguments are resolved from the scope by the types that the constructor declares,
        // so a missing registration fails when this object is created.
        return ApiPlacesManagerImpl(scope.get(), scope.get())
    }
}

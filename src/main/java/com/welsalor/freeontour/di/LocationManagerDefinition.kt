/*
 * Koin definition that constructs LocationManagerImpl and exposes it as LocationManager, so
 * callers see only the interface.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.location.LocationManager
import com.welsalor.freeontour.location.LocationManagerImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LocationManagerDefinition : (Scope, DefinitionParameters) -> LocationManager {
    override fun invoke(scope: Scope, params: DefinitionParameters): LocationManager {
        // The one argument comes from the scope, looked up by the constructor's parameter type.
        return LocationManagerImpl(scope.get())
    }
}

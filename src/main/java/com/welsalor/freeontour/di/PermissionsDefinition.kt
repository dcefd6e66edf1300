/*
 * Koin definition that constructs PermissionsImpl and exposes it as the Permissions interface.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.system.Permissions
import com.welsalor.freeontour.system.PermissionsImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PermissionsDefinition : (Scope, DefinitionParameters) -> Permissions {

    override fun invoke(scope: Scope, params: DefinitionParameters): Permissions {
        // Its single dependency is looked up in the scope by the constructor's parameter type.
        return PermissionsImpl(scope.get())
    }
}

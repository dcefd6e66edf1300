/*
 * Koin definition that creates PreferencesImpl and returns it through the Preferences interface.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.system.PreferencesImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PreferencesDefinition : (Scope, DefinitionParameters) -> Preferences {

    override fun invoke(scope: Scope, params: DefinitionParameters): Preferences {
        // The one dependency is resolved from the scope by the constructor's parameter type.
        return PreferencesImpl(scope.get())
    }
}

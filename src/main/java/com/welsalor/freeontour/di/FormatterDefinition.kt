/*
 * Koin definition that creates FormatterImpl and returns it as the Formatter interface.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.FormatterImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FormatterDefinition : (Scope, DefinitionParameters) -> Formatter {

    override fun invoke(scope: Scope, params: DefinitionParameters): Formatter {
        // Its single dependency is resolved from the scope by the constructor's parameter type.
        return FormatterImpl(scope.get())
    }
}

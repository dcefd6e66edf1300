/*
 * Koin definition that supplies a TextValidator backed by TextValidatorImpl.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.utils.TextValidator
import com.welsalor.freeontour.utils.TextValidatorImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TextValidatorDefinition : (Scope, DefinitionParameters) -> TextValidator {

    override fun invoke(scope: Scope, params: DefinitionParameters): TextValidator {
        // Uses neither the scope nor the parameters, so each call returns a new instance with no
        // dependencies.
        return TextValidatorImpl()
    }
}

/*
 * Provides SharedPreferences from getPrefs using the scope's Context.
 */
package com.welsalor.freeontour.di

import android.content.Context
import android.content.SharedPreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SharedPreferencesDefinition : Function2<Scope, DefinitionParameters, SharedPreferences> {
    /**
     * The explicit Context type argument means a Context must be registered in the scope, or
     * resolution fails.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = getPrefs(scope.get<Context>())
}

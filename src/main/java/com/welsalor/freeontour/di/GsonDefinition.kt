/*
 * Supplies Gson to Koin from getGson(), and the Retrofit service definitions resolve it for their
 * Gson converters.
 */
package com.welsalor.freeontour.di

import com.google.gson.Gson
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GsonDefinition : Function2<Scope, DefinitionParameters, Gson> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = getGson()
}

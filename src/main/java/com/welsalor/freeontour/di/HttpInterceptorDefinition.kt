/*
 * Provides an Interceptor made by getHttpInterceptor from two scope dependencies typed by that
 * function's parameters.
 */
package com.welsalor.freeontour.di

import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HttpInterceptorDefinition : Function2<Scope, DefinitionParameters, Interceptor> {
    /**
     * Another definition also yields an Interceptor, so they are told apart only by qualifiers.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = getHttpInterceptor(
            scope.get(),
            scope.get()
    )
}

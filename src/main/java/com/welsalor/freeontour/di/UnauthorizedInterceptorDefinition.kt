/*
 * Provides the Interceptor made by getUnauthorizedInterceptor from two scope dependencies typed by
 * that function's parameters.
 */
package com.welsalor.freeontour.di

import okhttp3.Interceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UnauthorizedInterceptorDefinition : Function2<Scope, DefinitionParameters, Interceptor> {
    /**
     * It shares the Interceptor type with HttpInterceptorDefinition, and OkHttpClientDefinition
     * fetches interceptors by name.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = getUnauthorizedInterceptor(
            scope.get(),
            scope.get()
    )
}

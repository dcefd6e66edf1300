/*
 * Builds the OkHttpClient from two interceptors picked by name, because both share the Interceptor
 * type.
 */
package com.welsalor.freeontour.di

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object OkHttpClientDefinition : Function2<Scope, DefinitionParameters, OkHttpClient> {
    /**
     * These qualifier strings must match the names used at registration, or Koin cannot resolve
     * them.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = getOkHttpClient(
            scope.get<Interceptor>(named("interceptorHttp")),
            scope.get<Interceptor>(named("interceptor401"))
    )
}

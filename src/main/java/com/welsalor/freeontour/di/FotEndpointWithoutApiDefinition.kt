/*
 * Creates the FotEndpointWithoutApi Retrofit service on the base URL from getEndpointWithoutApi(),
 * with the shared client, scalars and Gson converters.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.network.api.FotEndpointWithoutApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

internal object FotEndpointWithoutApiDefinition : Function2<Scope, DefinitionParameters, FotEndpointWithoutApi> {
    /**
     * The client resolved here is the scope's OkHttpClient, so these requests use the client that
     * OkHttpClientDefinition builds with its two named interceptors.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
            Retrofit.Builder()
                    .baseUrl(getEndpointWithoutApi())
                    .client(scope.get())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(scope.get()))
                    .build()
                    .create(FotEndpointWithoutApi::class.java)
}

/*
 * Creates the FotApiOauth Retrofit service on the getApiOauthEndpoint() base URL, with the same
 * client, converters and Gson as the other Fot service definitions.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.network.api.FotApiOauth
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

internal object FotApiOauthDefinition : Function2<Scope, DefinitionParameters, FotApiOauth> {
    /**
     * Retrofit needs the base URL path to end with a slash, otherwise baseUrl() throws
     * IllegalArgumentException.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
            Retrofit.Builder()
                    .baseUrl(getApiOauthEndpoint())
                    .client(scope.get())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(scope.get()))
                    .build()
                    .create(FotApiOauth::class.java)
}

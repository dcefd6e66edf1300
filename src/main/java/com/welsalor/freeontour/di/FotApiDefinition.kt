/*
 * Creates the FotApi Retrofit service on the base URL from getApiEndpoint(), using the scope's
 * OkHttpClient and Gson instance.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.network.api.FotApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

internal object FotApiDefinition : Function2<Scope, DefinitionParameters, FotApi> {
    /**
     * Converters are tried in the order added, so String and primitive bodies go through the
     * scalars converter before Gson handles the rest.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
            Retrofit.Builder()
                    .baseUrl(getApiEndpoint())
                    .client(scope.get())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(scope.get()))
                    .build()
                    .create(FotApi::class.java)
}

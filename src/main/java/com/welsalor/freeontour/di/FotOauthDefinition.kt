/*
 * Creates the FotOauth Retrofit service on the getOauthEndpoint() base URL, built the same way as
 * the other Fot service definitions.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.network.api.FotOauth
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

internal object FotOauthDefinition : Function2<Scope, DefinitionParameters, FotOauth> {
    /**
     * create() returns a proxy implementing the annotated methods, so FotOauth has to be an
     * interface or Retrofit throws.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
            Retrofit.Builder()
                    .baseUrl(getOauthEndpoint())
                    .client(scope.get())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(scope.get()))
                    .build()
                    .create(FotOauth::class.java)
}

/*
 * Gives Koin a factory for PitchRateMvp.Presenter that builds PitchRatePresenter from the places
 * API manager and a Gson instance taken from the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.places.details.rate.PitchRateMvp
import com.welsalor.freeontour.main.places.details.rate.PitchRatePresenter
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.google.gson.Gson
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PitchRatePresenterDefinition : Function2<Scope, DefinitionParameters, PitchRateMvp.Presenter> {
    /**
     * The Gson instance comes from the scope rather than being created here, so it must already be
     * declared there.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): PitchRateMvp.Presenter = PitchRatePresenter(
        scope.get<ApiPlacesManager>(),
        scope.get<Gson>()
    )
}

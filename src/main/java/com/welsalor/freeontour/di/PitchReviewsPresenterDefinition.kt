/*
 * Gives Koin a factory for PitchReviewsMvp.Presenter that builds PitchReviewsPresenter from
 * Preferences and the places API manager in the requesting scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.places.details.reviews.PitchReviewsMvp
import com.welsalor.freeontour.main.places.details.reviews.PitchReviewsPresenter
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PitchReviewsPresenterDefinition : Function2<Scope, DefinitionParameters, PitchReviewsMvp.Presenter> {
    /**
     * Arguments go in constructor order: preferences first, then ApiPlacesManager. Both are looked
     * up by type each time the factory runs.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): PitchReviewsMvp.Presenter = PitchReviewsPresenter(
        scope.get<Preferences>(),
        scope.get<ApiPlacesManager>()
    )
}

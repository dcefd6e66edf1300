package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.places.details.reviews.CampingReviewsMvp
import com.welsalor.freeontour.main.places.details.reviews.CampingReviewsPresenter
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Defines a factory for creating [CampingReviewsMvp.Presenter] instances.
 * This is used by the dependency injection container to resolve the CampingReviewsPresenter.
 */
internal object CampingReviewsPresenterDefinition : (Scope, DefinitionParameters) -> CampingReviewsMvp.Presenter {

    /**
     * The factory method that creates and returns a new CampingReviewsPresenter instance.
     * It resolves the necessary dependency ([ApiPlacesManager]) from the current scope.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): CampingReviewsMvp.Presenter {
        // The declared type is what scope.get() resolves against; without it the reified type
        // argument cannot be inferred. Koin throws here if no ApiPlacesManager is registered.
        val apiManager: ApiPlacesManager = scope.get()

        // Each call builds a new presenter; nothing here caches it.
        return CampingReviewsPresenter(apiManager)
    }
}

package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.routes.waypoint.add.categories.CategoriesMvp
import com.welsalor.freeontour.main.routes.waypoint.add.categories.CategoriesPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Dependency injection factory for [CategoriesPresenter].
 * It creates a new presenter instance without any dependencies.
 */
internal object CategoriesPresenterDefinition : (Scope, DefinitionParameters) -> CategoriesMvp.Presenter {

    /**
     * Builds a new presenter per call and needs nothing from the scope, so it cannot fail on a
     * missing definition.
     */
    override operator fun invoke(scope: Scope, params: DefinitionParameters): CategoriesMvp.Presenter {
        return CategoriesPresenter()
    }
}

/*
 * Gives Koin a factory function that builds a RecommendedSearchesPresenter from the search manager
 * and the preferences found in the given scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.recommendedsearches.RecommendedSearchesMvp
import com.welsalor.freeontour.main.recommendedsearches.RecommendedSearchesPresenter
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Silences the inspection that marks the explicit type arguments on scope.get as removable, since
 * the compiler could infer them from the constructor.
 */
@Suppress("RemoveExplicitTypeArguments")
internal object RecommendedSearchesPresenterDefinition :
    Function2<Scope, DefinitionParameters, RecommendedSearchesMvp.Presenter> {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): RecommendedSearchesMvp.Presenter =
        RecommendedSearchesPresenter(
            scope.get<SearchManager>(),
            scope.get<Preferences>()
        )
}

/*
 * Koin definition that builds the article search presenter and hands it out only as a
 * SearchMvp.Presenter.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.search.ArticleSearchPresenter
import com.welsalor.freeontour.main.search.SearchMvp
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ArticleSearchPresenterDefinition : (Scope, DefinitionParameters) -> SearchMvp.Presenter {
    override fun invoke(scope: Scope, params: DefinitionParameters): SearchMvp.Presenter {
        // Each of the six scope.get() calls resolves by the type of the constructor parameter in
        // that position, and the definition parameters go unused.
        return ArticleSearchPresenter(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get())
    }
}

/*
 * Supplies Koin with an ArticlesMvp.Presenter, built as ArticlesPresenter with five constructor
 * arguments all resolved from the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.articles.ArticlesMvp
import com.welsalor.freeontour.main.articles.ArticlesPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ArticlesPresenterDefinition : Function2<Scope, DefinitionParameters, ArticlesMvp.Presenter> {
   override fun invoke(scope: Scope, parameters: DefinitionParameters): ArticlesMvp.Presenter {
      // Callers receive it typed only as the Presenter interface.
      return ArticlesPresenter(
          scope.get(),
          scope.get(),
          scope.get(),
          scope.get(),
          scope.get())
   }
}

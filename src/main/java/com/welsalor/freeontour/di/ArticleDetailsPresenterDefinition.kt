/*
 * Builds the article details presenter for Koin. The object is a two-argument function that turns
 * a scope into a new ArticleDetailsPresenter, and it resolves each of the presenter's six
 * collaborators from that scope.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.articles.details.ArticleDetailsMvp
import com.welsalor.freeontour.main.articles.details.ArticleDetailsPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("RemoveExplicitTypeArguments")
internal object ArticleDetailsPresenterDefinition :
    Function2<Scope, DefinitionParameters, ArticleDetailsMvp.Presenter> {

    /**
     * Arguments are passed by position, so their order must follow the presenter constructor. Each
     * scope.get throws if no definition for that type is registered.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): ArticleDetailsMvp.Presenter =
        ArticleDetailsPresenter(
            scope.get<ApiManager>(),
            scope.get<Formatter>(),
            scope.get<Device>(),
            scope.get<Preferences>(),
            scope.get<FirebaseLogging>(),
            scope.get<Context>()
        )

}

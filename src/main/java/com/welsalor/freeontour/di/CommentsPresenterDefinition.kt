package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.comments.CommentsMvp
import com.welsalor.freeontour.main.comments.CommentsPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Dependency injection factory for [CommentsPresenter].
 * This object is responsible for creating and providing instances of the presenter,
 * injecting all its required dependencies ([Preferences], [ApiManager], etc.) from the scope.
 */
internal object CommentsPresenterDefinition : (Scope, DefinitionParameters) -> CommentsMvp.Presenter {

    /**
     * Each local's declared type selects the definition scope.get() looks up; dropping an
     * annotation stops the reified type argument from being inferred.
     */
    override operator fun invoke(scope: Scope, params: DefinitionParameters): CommentsMvp.Presenter {
        // Resolve and inject all the dependencies required by the presenter's constructor.
        val preferences: Preferences = scope.get()
        // A missing definition for any of these types throws from scope.get(), and no presenter is
        // created.
        val manager: ApiManager = scope.get()
        val context: Context = scope.get()
        val formatter: Formatter = scope.get()

        // Create and return the presenter with all of its dependencies.
        return CommentsPresenter(
            preferences,
            manager,
            context,
            formatter
        )
    }
}

package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.onboarding.login.forgot.ForgotMvp
import com.welsalor.freeontour.onboarding.login.forgot.ForgotPresenter
import com.welsalor.freeontour.utils.TextValidator
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Dependency injection factory for [ForgotPresenter].
 * This object is responsible for creating and providing instances of the presenter,
 * resolving its dependencies ([ApiProfileManager], [TextValidator], etc.) from the scope.
 */
internal object ForgotPresenterDefinition : (Scope, DefinitionParameters) -> ForgotMvp.Presenter {

    /**
     * TextValidator comes from the container like the manager, so replacing its registration
     * changes the instance this presenter receives without touching this file.
     */
    override operator fun invoke(scope: Scope, params: DefinitionParameters): ForgotMvp.Presenter {
        // Resolve all of the dependencies required by the presenter's constructor.
        val profileManager: ApiProfileManager = scope.get()
        val textValidator: TextValidator = scope.get()
        // Any of the three lookups throws if its type is unregistered, before the presenter is
        // constructed.
        val context: Context = scope.get()

        // Create and return the presenter with all of its dependencies.
        return ForgotPresenter(
            profileManager,
            textValidator,
            context
        )
    }
}

/*
 * Provides the user-confirmation presenter, built from the profile API manager alone.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.profile.confirm.UserConfirmationMvp
import com.welsalor.freeontour.main.profile.confirm.UserConfirmationPresenter
import com.welsalor.freeontour.network.managers.ApiProfileManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserConfirmationPresenterDefinition : (Scope, DefinitionParameters) -> UserConfirmationMvp.Presenter {
    /**
     * Ignores the definition parameters; a fresh presenter object is constructed on every invoke
     * call.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): UserConfirmationMvp.Presenter {
        return UserConfirmationPresenter(
            scope.get<ApiProfileManager>()
        )
    }
}

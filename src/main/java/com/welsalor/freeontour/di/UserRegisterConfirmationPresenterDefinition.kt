/*
 * Provides the presenter for confirming a registration, backed only by the profile API manager
 * from the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.profile.confirm.register.UserRegisterConfirmationMvp
import com.welsalor.freeontour.main.profile.confirm.register.UserRegisterConfirmationPresenter
import com.welsalor.freeontour.network.managers.ApiProfileManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserRegisterConfirmationPresenterDefinition : (Scope, DefinitionParameters) -> UserRegisterConfirmationMvp.Presenter {
    /**
     * Same shape as the user-confirmation definition, but it returns the register-specific
     * presenter type.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): UserRegisterConfirmationMvp.Presenter {
        return UserRegisterConfirmationPresenter(
            scope.get<ApiProfileManager>()
        )
    }
}

/*
 * Builds the login presenter for Koin, resolving all six constructor arguments from the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.onboarding.login.LoginMvp
import com.welsalor.freeontour.onboarding.login.LoginPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LoginPresenterDefinition : Function2<Scope, DefinitionParameters, LoginMvp.Presenter> {
    /**
     * Each get() is typed by the parameter in its position, so every one of the six types must be
     * registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = LoginPresenter(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
    )
}

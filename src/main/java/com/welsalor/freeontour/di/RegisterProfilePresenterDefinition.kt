/*
 * Builds the register profile presenter for Koin from three dependencies resolved in the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.onboarding.register.profile.RegisterProfileMvp
import com.welsalor.freeontour.onboarding.register.profile.RegisterProfilePresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RegisterProfilePresenterDefinition : Function2<Scope, DefinitionParameters, RegisterProfileMvp.Presenter> {
    /**
     * Each get() infers its type from the constructor parameter at that position, so all three
     * must be registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = RegisterProfilePresenter(
            scope.get(),
            scope.get(),
            scope.get()
    )
}

/*
 * Returns a PopupEditTextPresenter with no injected dependencies, so nothing is pulled from the
 * scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.input.PopupEditTextMvp
import com.welsalor.freeontour.main.input.PopupEditTextPresenter

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PopupEditTextPresenterDefinition : Function2<Scope, DefinitionParameters, PopupEditTextMvp.Presenter> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): PopupEditTextMvp.Presenter {
        // Each call yields a new presenter instance.
        return PopupEditTextPresenter()
    }
}

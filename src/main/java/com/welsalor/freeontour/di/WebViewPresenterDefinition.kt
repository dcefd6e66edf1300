/*
 * Koin definition for the reservations web view presenter, exposed only through
 * WebViewMvp.Presenter.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.profile.details.reservations.WebViewMvp
import com.welsalor.freeontour.main.profile.details.reservations.WebViewPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WebViewPresenterDefinition : (Scope, DefinitionParameters) -> WebViewMvp.Presenter {
    override fun invoke(scope: Scope, params: DefinitionParameters): WebViewMvp.Presenter {
        // Takes nothing from the scope or the parameters, so each call creates a new presenter
        // with no constructor dependencies.
        return WebViewPresenter()
    }
}

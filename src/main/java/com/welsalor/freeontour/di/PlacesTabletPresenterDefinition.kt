/*
 * Koin definition for the landscape places presenter, handed out only as
 * PlacesTabletMvp.Presenter.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.places.landscape.PlacesTabletMvp
import com.welsalor.freeontour.main.places.landscape.PlacesTabletPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PlacesTabletPresenterDefinition : (Scope, DefinitionParameters) -> PlacesTabletMvp.Presenter {

    override fun invoke(scope: Scope, params: DefinitionParameters): PlacesTabletMvp.Presenter {
        // Both arguments are resolved from the scope by the types of the constructor parameters in
        // their positions; the definition parameters are ignored.
        return PlacesTabletPresenter(scope.get(), scope.get())
    }
}

/*
 * Koin definition for the route details "more" bottom sheet presenter, typed as its Mvp contract.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.routes.details.more_bottom_sheet.MoreMenuBottomSheetMvp
import com.welsalor.freeontour.main.routes.details.more_bottom_sheet.MoreMenuBottomSheetPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MoreMenuBottomSheetPresenterDefinition : (Scope, DefinitionParameters) -> MoreMenuBottomSheetMvp.Presenter {

    override fun invoke(scope: Scope, params: DefinitionParameters): MoreMenuBottomSheetMvp.Presenter {
        // Nothing is taken from the scope or the parameters, so each call builds a new presenter
        // with no injected collaborators.
        return MoreMenuBottomSheetPresenter()
    }
}

/*
 * Koin definition for the waypoint bottom sheet presenter on route details, exposed only as its
 * Mvp Presenter contract.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet.WaypointMenuBottomSheetMvp
import com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet.WaypointMenuBottomSheetPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WaypointMenuBottomSheetPresenterDefinition : (Scope, DefinitionParameters) -> WaypointMenuBottomSheetMvp.Presenter {
    override fun invoke(scope: Scope, params: DefinitionParameters): WaypointMenuBottomSheetMvp.Presenter {
        // The two arguments are resolved from the scope by the types of the constructor parameters
        // in their positions, so reordering those parameters needs no edit here.
        return WaypointMenuBottomSheetPresenter(scope.get(), scope.get())
    }
}

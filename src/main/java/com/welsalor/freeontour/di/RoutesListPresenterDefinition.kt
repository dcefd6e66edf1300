/*
 * Builds the routes-list presenter for Koin: the object is a function of a scope and its
 * parameters, and each call pulls seven collaborators out of the scope and passes them
 * positionally to the presenter's constructor, ignoring the definition parameters.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.main.routes.list.RoutesListMvp
import com.welsalor.freeontour.main.routes.list.RoutesListPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RoutesListPresenterDefinition : (Scope, DefinitionParameters) -> RoutesListMvp.Presenter {
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): RoutesListMvp.Presenter {
        // Each scope.get resolves by type alone, so every one of these types must be resolvable in
        // the scope or Koin throws before the presenter exists.
        return RoutesListPresenter(
            scope.get<Preferences>(),
            scope.get<ApiManager>(),
            scope.get<ApiProfileManager>(),
            scope.get<Formatter>(),
            scope.get<RoutesFilters>(),
            scope.get<SearchManager>(),
            scope.get<FirebaseLogging>()
        )
    }
}

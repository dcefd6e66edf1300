/*
 * Assembles the search-result presenter by resolving six dependencies from the Koin scope,
 * including the Android Context, and hands them to the constructor in its declared order.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.search.result.SearchResultMvp
import com.welsalor.freeontour.main.search.result.SearchResultPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SearchResultPresenterDefinition : (Scope, DefinitionParameters) -> SearchResultMvp.Presenter {
    /**
     * Returns the presenter typed as its MVP interface, so callers see only that contract; the
     * definition parameters are never read.
     */
    override fun invoke(scope: Scope, definitionParameters: DefinitionParameters): SearchResultMvp.Presenter {
        return SearchResultPresenter(
            scope.get<Preferences>(),
            scope.get<ApiManager>(),
            scope.get<Formatter>(),
            scope.get<Device>(),
            scope.get<Context>(),
            scope.get<ApiPlacesManager>()
        )
    }
}

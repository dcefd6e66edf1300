/*
 * Gives Koin a factory for PartnerResultMvp.Presenter that builds PartnerResultPresenter from the
 * scope's SearchManager, Preferences and Context.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.partners.search.PartnerResultMvp
import com.welsalor.freeontour.main.partners.search.PartnerResultPresenter
import com.welsalor.freeontour.network.managers.SearchManager
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PartnerResultPresenterDefinition : Function2<Scope, DefinitionParameters, PartnerResultMvp.Presenter> {
    /**
     * All three values are looked up by type on each call, so the scope must already declare
     * SearchManager, Preferences and Context.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): PartnerResultMvp.Presenter = PartnerResultPresenter(
        scope.get<SearchManager>(),
        scope.get<Preferences>(),
        scope.get<Context>()
    )
}

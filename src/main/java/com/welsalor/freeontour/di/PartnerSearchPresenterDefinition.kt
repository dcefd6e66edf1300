/*
 * Gives Koin a factory for PartnerSearchMvp.Presenter that builds PartnerSearchPresenter with only
 * the Firebase logger.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.partners.search.PartnerSearchMvp
import com.welsalor.freeontour.main.partners.search.PartnerSearchPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PartnerSearchPresenterDefinition : Function2<Scope, DefinitionParameters, PartnerSearchMvp.Presenter> {
    /**
     * FirebaseLogging is the one type this presenter needs from the scope. The lookup runs each
     * time the factory is invoked.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): PartnerSearchMvp.Presenter = PartnerSearchPresenter(
        scope.get<FirebaseLogging>()
    )
}

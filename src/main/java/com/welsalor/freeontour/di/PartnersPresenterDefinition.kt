/*
 * Gives Koin a factory for PartnersMvp.Presenter that builds PartnersPresenter from the scope's
 * ApiManager and Context.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.partners.PartnersMvp
import com.welsalor.freeontour.main.partners.PartnersPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PartnersPresenterDefinition : Function2<Scope, DefinitionParameters, PartnersMvp.Presenter> {
    /**
     * Both dependencies are resolved by type from the given scope on each call. The parameters
     * argument is not consulted.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): PartnersMvp.Presenter = PartnersPresenter(
        scope.get<ApiManager>(),
        scope.get<Context>()
    )
}

/*
 * Gives Koin a factory for PartnerDetailsMvp.Presenter. It builds PartnerDetailsPresenter from the
 * general and profile API managers, Context, the route client and the Firebase logger in the
 * requesting scope.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.partners.details.PartnerDetailsMvp
import com.welsalor.freeontour.main.partners.details.PartnerDetailsPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.routesender.RouteClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PartnerDetailsPresenterDefinition : Function2<Scope, DefinitionParameters, PartnerDetailsMvp.Presenter> {
    /**
     * Arguments go to the constructor by position. A type that has no definition in the scope
     * stops the presenter from being created.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): PartnerDetailsMvp.Presenter = PartnerDetailsPresenter(
        scope.get<ApiManager>(),
        scope.get<ApiProfileManager>(),
        scope.get<Context>(),
        scope.get<RouteClient>(),
        scope.get<FirebaseLogging>()
    )
}

/*
 * Gives Koin a factory for PartnersCategoriesMvp.Presenter. It builds PartnersCategoriesPresenter
 * from preferences, the general and profile API managers and the Firebase logger, all resolved
 * from the scope passed in.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.partners.categories.PartnersCategoriesMvp
import com.welsalor.freeontour.main.partners.categories.PartnersCategoriesPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.system.Preferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PartnersCategoriesPresenterDefinition : Function2<Scope, DefinitionParameters, PartnersCategoriesMvp.Presenter> {
    /**
     * The four lookups happen on every call, in the constructor's argument order. Each type needs
     * a definition in the scope first.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): PartnersCategoriesMvp.Presenter = PartnersCategoriesPresenter(
        scope.get<Preferences>(),
        scope.get<ApiManager>(),
        scope.get<ApiProfileManager>(),
        scope.get<FirebaseLogging>()
    )
}

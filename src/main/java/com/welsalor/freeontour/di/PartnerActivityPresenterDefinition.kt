/*
 * Gives Koin a factory for PartnerActivityMvp.Presenter that creates PartnerActivityPresenter.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.partners.details.PartnerActivityMvp
import com.welsalor.freeontour.main.partners.details.PartnerActivityPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PartnerActivityPresenterDefinition : Function2<Scope, DefinitionParameters, PartnerActivityMvp.Presenter> {
    /**
     * The code reads neither the scope nor the parameters. The presenter takes no constructor
     * arguments, so it needs no other definitions.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): PartnerActivityMvp.Presenter = PartnerActivityPresenter()
}

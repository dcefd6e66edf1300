/*
 * Builds the camping bonus presenter for Koin from three dependencies resolved in the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.main.places.details.bonus.CampingBonusMvp
import com.welsalor.freeontour.main.places.details.bonus.CampingBonusPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CampingBonusPresenterDefinition : Function2<Scope, DefinitionParameters, CampingBonusMvp.Presenter> {
    /**
     * Each get() takes its type from the matching constructor parameter, so all three types must
     * be registered or resolution throws.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = CampingBonusPresenter(
            scope.get(),
            scope.get(),
            scope.get()
    )
}

/*
 * Supplies Koin with a FirebaseLogging; its result type is the concrete class rather than an
 * interface, and its one dependency comes from the scope.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.firebase.FirebaseLogging
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FirebaseLoggingDefinition : Function2<Scope, DefinitionParameters, FirebaseLogging> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FirebaseLogging {
        return FirebaseLogging(scope.get())
    }
}

/*
 * Supplies Koin with a SocketManager; the concrete class is both the returned type and the object
 * built, with no dependencies injected.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.network.managers.SocketManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SocketManagerDefinition : Function2<Scope, DefinitionParameters, SocketManager> {
   override fun invoke(scope: Scope, parameters: DefinitionParameters): SocketManager {
      return SocketManager()
   }
}

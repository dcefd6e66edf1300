/*
 * Koin definition that builds DeviceImpl and exposes it only through the Device interface.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.DeviceImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DeviceDefinition : (Scope, DefinitionParameters) -> Device {

    override fun invoke(scope: Scope, params: DefinitionParameters): Device {
        // The one constructor argument is looked up in the scope by its type.
        return DeviceImpl(scope.get())
    }
}

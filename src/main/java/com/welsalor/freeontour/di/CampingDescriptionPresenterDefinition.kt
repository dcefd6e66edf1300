/*
 * Gives Koin a recipe for a CampingDescriptionPresenter built from the places manager, Context and
 * Device; the lambda's parameter is ignored, so any parameters passed at lookup have no effect.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.main.places.details.description.CampingDescriptionMvp
import com.welsalor.freeontour.main.places.details.description.CampingDescriptionPresenter
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.system.Device
import org.koin.core.definition.Definition

internal val CampingDescriptionPresenterDefinition: Definition<CampingDescriptionMvp.Presenter> =
{ _ ->
    CampingDescriptionPresenter(get<ApiPlacesManager>(), get<Context>(),
            get<Device>())
}

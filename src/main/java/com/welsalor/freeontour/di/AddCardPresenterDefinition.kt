/*
 * Builds an AddCardPresenter for Koin, resolving each of its five constructor arguments by type
 * from the container; mainModule registers it with factory, so every lookup gets a new presenter.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.profile.card.add.AddCardMvp
import com.welsalor.freeontour.main.profile.card.add.AddCardPresenter
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.utils.TextValidator
import org.koin.core.definition.Definition

internal val AddCardPresenterDefinition: Definition<AddCardMvp.Presenter> =
{ _ ->
    AddCardPresenter(get<ApiCardManager>(), get<ApiProfileManager>(), get<TextValidator>(), get<Context>(), get<FirebaseLogging>())
}

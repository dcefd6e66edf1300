/*
 * Gives Koin a factory for NotificationMvp.Presenter that builds NotificationPresenter from the
 * scope's ApiManager, Context and FirebaseLogging.
 */
package com.welsalor.freeontour.di

import android.content.Context
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.profile.notifications.NotificationMvp
import com.welsalor.freeontour.main.profile.notifications.NotificationPresenter
import com.welsalor.freeontour.network.managers.ApiManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NotificationPresenterDefinition : Function2<Scope, DefinitionParameters, NotificationMvp.Presenter> {
    /**
     * All three dependencies are resolved again on every call. Whether later presenters share them
     * depends on how those types are declared in the scope.
     */
    override fun invoke(
        scope: Scope,
        definitionParameters: DefinitionParameters
    ): NotificationMvp.Presenter = NotificationPresenter(
        scope.get<ApiManager>(),
        scope.get<Context>(),
        scope.get<FirebaseLogging>()
    )
}

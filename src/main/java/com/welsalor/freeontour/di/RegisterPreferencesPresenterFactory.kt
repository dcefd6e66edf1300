/*
 * Builds the registration preferences presenter by pulling its five collaborators from the calling
 * Koin scope and passing them to the constructor in order.
 */
package com.welsalor.freeontour.di

import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.onboarding.register.preferences.RegisterPreferencesMvp
import com.welsalor.freeontour.onboarding.register.preferences.RegisterPreferencesPresenter
import com.welsalor.freeontour.system.Preferences
import com.google.gson.Gson
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Each scope.get() resolves by the variable's declared type, so the explicit type annotations are
 * what select the bindings. The definition parameters are ignored, so injection-time arguments
 * never reach the presenter.
 */
internal val registerPreferencesPresenterFactory: (Scope, DefinitionParameters) -> RegisterPreferencesMvp.Presenter = { scope, _ ->
    val prefs : Preferences = scope.get()
    val authManager : ApiAuthenticationManager = scope.get()
    val profileManager : ApiProfileManager = scope.get()
    val gson : Gson = scope.get()
    val firebaseLogging : FirebaseLogging = scope.get()
    RegisterPreferencesPresenter(prefs, authManager, profileManager, gson, firebaseLogging)
}

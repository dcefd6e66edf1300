package com.welsalor.freeontour_v2.support

import android.app.Application
import com.welsalor.freeontour.di.freeontourAppModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication

/**
 * The body of the app's Koin start: the Android context and the app's modules.
 */
class KoinAppInitializer(private val application: Application, private val index: Int) : (KoinApplication) -> Unit {
    override fun invoke(koinApplication: KoinApplication) {
        koinApplication.androidContext(application)
        koinApplication.modules(freeontourAppModules())
    }
}

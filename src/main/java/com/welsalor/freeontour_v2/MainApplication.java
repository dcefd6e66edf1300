/*
 * Starts the Koin container when the Application is created. A fresh KoinApplication is registered
 * as the global instance, configured by KoinAppInitializer, and then has its eager instances
 * built. Any error, including one from a second start, propagates out of onCreate.
 */
package com.welsalor.freeontour_v2;

import org.koin.core.context.GlobalContext;

import org.koin.core.error.KoinAppAlreadyStartedException;

import com.welsalor.freeontour_v2.support.KoinAppInitializer;

import android.app.Application;

import org.koin.core.KoinApplication;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        try {
            super.onCreate();
            GlobalContext globalContext = GlobalContext.INSTANCE;
            KoinAppInitializer initializer = new KoinAppInitializer(this, 0);
            // Koin may only be started once per process.
            synchronized (globalContext) {
                KoinApplication koinApplication = KoinApplication.init();
                if (globalContext.getOrNull() != null) {
                    throw new KoinAppAlreadyStartedException("A Koin Application has already been started");
                }
                globalContext.register(koinApplication);
                // Configuration runs after registration and inside the lock, and eager instances
                // are created only after configuration has finished.
                initializer.invoke(koinApplication);
                koinApplication.createEagerInstances();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

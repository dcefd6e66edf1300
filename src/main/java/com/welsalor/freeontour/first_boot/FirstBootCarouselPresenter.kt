/*
 * Persists the flag as a boolean under the key isFirstBoot, in a private preferences file of the
 * same name; apply writes asynchronously.
 */
package com.welsalor.freeontour.first_boot

import android.content.Context
import com.welsalor.freeontour.base.AbsBasePresenter

class FirstBootCarouselPresenter(private val context: Context): AbsBasePresenter<FirstBootCarouselMvp.View>(), FirstBootCarouselMvp.Presenter {
    override fun setFirstBoot(isFirstBoot: Boolean) {
        context.getSharedPreferences("isFirstBoot", Context.MODE_PRIVATE).edit().putBoolean("isFirstBoot", isFirstBoot).apply()
    }
}

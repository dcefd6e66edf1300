/*
 * Launches MainActivity under Robolectric against the StandInRule server and prints the carousel
 * if MainActivity started it, then the main screen's view tree. Preferences pass through a
 * tab-separated file: restore loads them before the activity is built, and save writes the listed
 * files out afterwards, so the state carries over to the next run.
 */
package com.welsalor.freeontour

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welsalor.freeontour.first_boot.FirstBootCarouselActivity
import com.welsalor.freeontour.main.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (not a test; run with -Dtest=AppHost): Robolectric hosts the app
 * against the stand-in server and the screen is printed to the surefire output file. The app's
 * SharedPreferences are kept in target/app-host-prefs.txt, so a second run starts past the
 * first-boot carousel.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @get:Rule val standIn = StandInRule()
    private val store = File("target/app-host-prefs.txt")
    /**
     * Only these SharedPreferences files are saved, while restore writes back whatever file names
     * the store holds.
     */
    private val files = listOf("isFirstBoot", "com.welsalor.freeontour_preferences")

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        restore(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Fifty 20 ms sleeps, about one second in all, give background threads time before the
        // started intents and views are read.
        repeat(50) { waitUntil { true }; Thread.sleep(20) }
        // Started intents are pulled until the queue returns null. The first carousel intent, if
        // there is one, is built into that activity so its screen can be printed.
        generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == FirstBootCarouselActivity::class.java.name }?.let {
            println("== First-boot carousel")
            print(Robolectric.buildActivity(FirstBootCarouselActivity::class.java, it).setup().get().window.decorView, "")
        }
        val navigation = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        println("== Main screen, selected tab: " + navigation.menu.findItem(navigation.selectedItemId).title)
        print(main.window.decorView, "")
        waitUntil { true }
        save(app)
    }

    /** Visible views with an id or a text, one a line, indented by depth. */
    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // Ids that the resources cannot name are treated as absent instead of making the print
        // fail.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        if (id != null || text != null) println(indent + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }

    private fun restore(context: Context) {
        if (!store.exists()) return
        // Each line holds file, key, type and value; the limit of 4 keeps tabs inside the value.
        // Lines are grouped by file, so each file gets one editor and one commit.
        store.readLines().map { it.split('\t', limit = 4) }.groupBy { it[0] }.forEach { (file, entries) ->
            val editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
            entries.forEach { (_, key, type, value) ->
                when (type) {
                    "Boolean" -> editor.putBoolean(key, value.toBoolean())
                    "Long" -> editor.putLong(key, value.toLong())
                    "Int" -> editor.putInt(key, value.toInt())
                    "Float" -> editor.putFloat(key, value.toFloat())
                    else -> editor.putString(key, value)
                }
            }
            // commit writes synchronously, so the values exist before MainActivity is built.
            editor.commit()
        }
    }

    /**
     * Integer becomes Int so the type name matches restore's branch; strings and any other type
     * are restored as strings.
     */
    private fun save(context: Context) = store.writeText(files.flatMap { file ->
        context.getSharedPreferences(file, Context.MODE_PRIVATE).all.map { (key, value) ->
            listOf(file, key, value?.javaClass?.simpleName?.replace("Integer", "Int"), value).joinToString("\t")
        }
    }.joinToString("") { it + "\n" })
}

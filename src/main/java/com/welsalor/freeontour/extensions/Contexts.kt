/*
 * Extension functions that put short wrappers over Android calls on any Context: toasts,
 * in-process broadcasts, anchored list popups, a bottom sheet menu, app settings and mail launch
 * intents, and reading a JSON asset with Gson. The register, unregister and broadcast helpers each
 * fetch the LocalBroadcastManager for the given context, so a receiver added with register gets
 * intents sent by broadcast whose action matches. That same receiver object must later go to
 * unregister. The location rationale dialog hands off to openAppSettings.
 */
package com.welsalor.freeontour.extensions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LabeledIntent
import android.net.Uri
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.Toast

import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.welsalor.freeontour.R
import com.welsalor.freeontour.models.LanguageConfiguration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import ru.whalemare.sheetmenu.SheetMenu

fun Context.toast(messageId: Int) {
    Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Only intents sent through LocalBroadcastManager in this process with exactly this action reach
 * the receiver; system-wide broadcasts do not.
 */
fun Context.register(receiver: BroadcastReceiver, action: String) {
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(action))
}

fun Context.unregister(receiver: BroadcastReceiver) {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
}

/**
 * setup runs on the new Intent before it is sent, so extras go there, e.g. broadcast("ACTION") {
 * putExtra("id", 5) }.
 */
fun Context.broadcast(action: String = "", setup: Intent.() -> Unit = {}) {
    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(action).apply { setup() })
}

/**
 * The callback gets the delivering Context and the Intent.
 */
fun broadcastReceiver(init: (context: Context, intent: Intent?) -> Unit): BroadcastReceiver {
    // Each call builds a new receiver instance, so keep the returned object to pass to unregister
    // later.
    return object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            init(context, intent)
        }
    }
}

/**
 * The window is returned without being shown, so the caller must call show(). position is the
 * index into values, and the popup dismisses itself after the callback runs.
 */
fun Context.createPopupWindow(anchor: View?, values: Array<String>, onClick: (position: Int) -> Unit): ListPopupWindow {
    val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, values)
    return ListPopupWindow(this).apply {
        setAdapter(adapter)
        anchorView = anchor

        setOnItemClickListener { _, _, position, _ ->
            onClick(position)
            dismiss()
        }
    }
}

/**
 * Same popup as the Array overload, but it takes a List; position indexes that list.
 */
fun Context.createPopupWindow(anchor: View?, values: List<String>, executeOnClick: (position: Int) -> Unit): ListPopupWindow {
    val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, values)
    return ListPopupWindow(this).apply {
        setAdapter(adapter)
        anchorView = anchor

        setOnItemClickListener { _, _, position, _ ->
            executeOnClick(position)
            dismiss()
        }
    }
}

fun Context.showSheetMenu(
    @StringRes title: Int = 0,
    @MenuRes menuId: Int = 0,
    action: (itemId: Int) -> Boolean = { true }
) {
    // The Boolean returned by action is not used, and the listener reports every click as
    // consumed.
    val listener = MenuItem.OnMenuItemClickListener { item ->
        action(item.itemId)
        return@OnMenuItemClickListener true
    }

    SheetMenu().apply {
        titleId = title
        menu = menuId
        click = listener
        autoCancel = true
    }
        .show(this)
}

fun Context.openAppSettings() {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // Builds a package: URI from this app's own packageName, so the details screen opened is the
    // one for this app.
    val uri = Uri.fromParts("package", packageName, null)
    intent.data = uri

    // startActivity throws when no activity resolves the intent; that case is swallowed, so
    // nothing opens.
    try {
        startActivity(intent)
    } catch (e: Exception) {
        // ignored: no activity can show the app settings
    }
}

fun Context.showLocationPermissionRationale() {
    AlertDialog.Builder(this)
        .setTitle(R.string.title_location_permission)
        .setMessage(R.string.message_location_permission)
        .setNegativeButton(R.string.button_cancel, null)
        .setPositiveButton(R.string.button_settings) { _, _ ->
            openAppSettings()
        }.show()
}

/**
 * Does nothing when no installed app that can be launched handles mailto:. Each match opens through its launch intent.
 */
fun Context.openMail() {
    val emailIntent = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"))

    val pm = packageManager
    val matches = pm?.queryIntentActivities(emailIntent, 0)
        ?.filter { pm.getLaunchIntentForPackage(it.activityInfo.packageName) != null }

    if (matches.isNullOrEmpty()) {
        return
    }

    // The first match becomes the chooser's target. With three matches, matches[0] is the target
    // and matches[1] and matches[2] are added as extra entries, labelled with their app labels and
    // icons. Each entry opens the app's launch intent, not a mailto: compose screen.
    val best = Intent.createChooser(pm.getLaunchIntentForPackage(matches[0].activityInfo.packageName), "")
    val intents = mutableListOf<LabeledIntent>()

    // The loop starts at 1 because index 0 is already the chooser target.
    for (i in 1 until matches.size) {
        val info = matches[i]
        // The launch intent is looked up again here, and a package that now has none is skipped.
        val intent = pm.getLaunchIntentForPackage(info.activityInfo.packageName) ?: continue
        intents.add(LabeledIntent(intent, info.activityInfo.packageName, info.loadLabel(pm), info.icon))
    }

    best.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())
    startActivity(best)
}

fun Context.getLanguageConfigurationFromFile(): LanguageConfiguration? {
    // use closes the reader even if reading throws. Null is returned only when the chain yields
    // null; AssetManager.open throws IOException for a missing asset, and that is not caught here.
    val json = assets?.open("language_configuration.json")?.bufferedReader()?.use { it.readText() }
        ?: return null
    // The anonymous TypeToken subclass gives Gson the LanguageConfiguration type at runtime.
    return Gson().fromJson<LanguageConfiguration>(json, object : TypeToken<LanguageConfiguration>() {}.type)
}

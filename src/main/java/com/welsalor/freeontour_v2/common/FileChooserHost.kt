package com.welsalor.freeontour_v2.common

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher

/**
 * An activity whose web view can open the system file chooser.
 */
interface FileChooserHost {
    fun getFileChooserLauncher(): ActivityResultLauncher<Intent>

    /**
     * The web page's pending file request; null when none is pending.
     */
    var filePathCallback: ValueCallback<Array<Uri>>?
}

/**
 * Hands the chooser's result to the pending web page request, then clears it.
 */
fun fileChooserCallback(host: FileChooserHost) = ActivityResultCallback<ActivityResult> { result ->
    host.filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data))
    host.filePathCallback = null
}

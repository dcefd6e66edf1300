package com.welsalor.freeontour_v2.util

import android.content.Context
import android.net.Uri
import java.io.File

object Utils {
    @JvmStatic
    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    /**
     * Copies the picked content into a file in the cache directory and returns that file's Uri;
     * null when the content cannot be read.
     */
    @JvmStatic
    fun getPathFromUri(context: Context, uri: Uri): Uri? = try {
        val file = File.createTempFile("PICKED_", ".jpg", context.cacheDir)
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        Uri.fromFile(file)
    } catch (e: Exception) {
        null
    }
}

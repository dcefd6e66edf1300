package com.welsalor.freeontour.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import androidx.exifinterface.media.ExifInterface

import java.io.File

/**
 * Names and EXIF data of picked images.
 */
class FileUtil {

    /**
     * The display name of a content Uri, else the last path segment; "image.jpg" when neither is known.
     */
    fun getFileName(uri: Uri, activity: Activity?): String {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            activity?.contentResolver?.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst() && !it.getString(0).isNullOrEmpty()) return it.getString(0)
            }
        }
        return uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotEmpty() } ?: "image.jpg"
    }

    /**
     * Resizing drops the EXIF data, so the source image's orientation is written into the resized
     * JPEG bytes; the bytes come back unchanged when the source has none or cannot be read.
     */
    fun writeExif(bytes: ByteArray, uri: Uri, context: Context): ByteArray {
        val orientation = try {
            context.contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttribute(ExifInterface.TAG_ORIENTATION)
            }
        } catch (e: Exception) {
            null
        } ?: return bytes

        val file = File.createTempFile("exif", ".jpg", context.cacheDir)
        return try {
            file.writeBytes(bytes)
            ExifInterface(file.absolutePath).apply {
                setAttribute(ExifInterface.TAG_ORIENTATION, orientation)
                saveAttributes()
            }
            file.readBytes()
        } catch (e: Exception) {
            bytes
        } finally {
            file.delete()
        }
    }
}

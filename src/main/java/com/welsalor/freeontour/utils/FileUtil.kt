package com.welsalor.freeontour.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URLConnection

/**
 * Helpers for picked photo files: the shown file name, an image check, and carrying the original's
 * EXIF data over to a resized copy.
 */
class FileUtil {

    private val exifTags = listOf(ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL)

    // The display name the content provider gives, else the Uri's last segment.
    fun getFileName(uri: Uri, activity: Activity?): String {
        activity?.contentResolver?.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
        }
        return uri.lastPathSegment?.substringAfterLast('/') ?: ""
    }

    // A path with an image extension, or a media document id ("image:12").
    fun isImage(path: String): Boolean =
            URLConnection.guessContentTypeFromName(path)?.startsWith("image/") == true || path.contains("image:")

    // Copies the original's EXIF tags into the (JPEG) bytes; other bytes come back unchanged.
    fun writeExif(bytes: ByteArray, uri: Uri, context: Context): ByteArray {
        return try {
            val original = context.contentResolver.openInputStream(uri)?.use { ExifInterface(it) } ?: return bytes
            val file = File.createTempFile("exif", ".jpg", context.cacheDir)
            try {
                file.writeBytes(bytes)
                val copy = ExifInterface(file.absolutePath)
                exifTags.forEach { tag -> original.getAttribute(tag)?.let { copy.setAttribute(tag, it) } }
                copy.saveAttributes()
                file.readBytes()
            } finally {
                file.delete()
            }
        } catch (e: Exception) {
            bytes
        }
    }

    fun readExif(bytes: ByteArray): ExifInterface = ExifInterface(ByteArrayInputStream(bytes))
}

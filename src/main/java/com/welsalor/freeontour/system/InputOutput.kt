/*
 * Contract for reading a Uri's content into resized image bytes.
 */
package com.welsalor.freeontour.system

import android.net.Uri

interface InputOutput {
    suspend fun getResizedByteArrayFromUriAsync(uri: Uri): ByteArray
}

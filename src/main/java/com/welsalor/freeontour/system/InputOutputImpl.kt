/*
 * Reads the image behind a content Uri into memory on the IO dispatcher and hands the bytes to a
 * private resizer. The resizer decodes them and shrinks the image when it is at least 1520 wide
 * and 1140 high. It then re-encodes the result as JPEG and recycles every bitmap it made.
 */
package com.welsalor.freeontour.system

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val MAX_WIDTH = 1520
private const val MAX_HEIGHT = 1140
/**
 * Maximum JPEG quality; images below the bounds are still re-encoded at this setting.
 */
private const val COMPRESS_QUALITY = 100
private const val BUFFER_SIZE = 1024

class InputOutputImpl (
    private val context: Context
) : InputOutput {
    override suspend fun getResizedByteArrayFromUriAsync(uri: Uri): ByteArray = withContext(Dispatchers.IO) {
        val inputStream = context.contentResolver.openInputStream(uri)
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(BUFFER_SIZE)
        var len: Int?
        inputStream.use {
            // The run block stores the read count in len and yields it as the loop test; a null
            // stream counts as end of data, leaving the output empty.
            while (run{
                    len = inputStream?.read(buffer) ?: -1
                    len
                } != -1
            ) {
                if (len != null) {
                    output.write(buffer, 0, len!!)
                }
            }
        }
        getResizedImage(output.toByteArray())
    }

    // Scales the image down to the maximum bounds when both dimensions reach them
    private fun getResizedImage(originalImage: ByteArray): ByteArray {
        // Bytes that are no image, such as those of a stream that could not be opened, are
        // passed on as they are.
        val original = BitmapFactory.decodeByteArray(originalImage, 0, originalImage.size) ?: return originalImage
        var width: Int = original.width
        var height: Int = original.height
        val bounding = MAX_WIDTH
        val bounding1 = MAX_HEIGHT

        if (width >= bounding && height >= bounding1) {
            when {
                width > height -> {
                    // Landscape keeps the ratio under the width bound, e.g. 3040x2280 divides by
                    // 3040/1520 = 2, giving 1520x1140.
                    height = (height / (width.toFloat() / bounding.toFloat())).toInt()
                    width = bounding
                }
                height > width -> {
                    // Portrait keeps the ratio under the height bound: 2280x3040 divides by
                    // 3040/1140, giving 855x1140.
                    width = (width / (height.toFloat() / bounding1.toFloat())).toInt()
                    height = bounding1
                }
                else -> {
                    // Square images go to 1140x1140 so both bounds hold.
                    height = bounding1
                    width = bounding1
                }
            }
        }

        val resizedImage = Bitmap.createScaledBitmap(original, width, height, false)
        val baos = ByteArrayOutputStream()
        resizedImage.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, baos)

        // createScaledBitmap can return the same bitmap when the size is unchanged; this guard
        // keeps it from being recycled twice.
        if (resizedImage != original) {
            resizedImage.recycle()
        }

        original.recycle()
        return baos.toByteArray()
    }
}

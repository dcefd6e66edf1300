package com.welsalor.freeontour.extensions

import android.os.Build
import android.text.Html
import android.text.Spanned

fun String.fromHtml(imageGetter: Html.ImageGetter? = null): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
    } else {
        @Suppress("DEPRECATION") //Deprecated in API 24
        Html.fromHtml(this, imageGetter, null)
    }
}

/**
 * Drops braces and brackets, splits on quotes and keeps the last non-empty piece, so
 * {"error":"bad"} gives bad.
 */
fun String.extractErrorMessage(): String {
    return replace("{", "")
            .replace("}", "")
            .replace("[", "")
            .replace("]", "")
            .split("\"")
            .filterNot { it.isEmpty() }
            .toMutableList().run {
                last()
            }.run {
                unescapeUnicode()
            }
}

fun String.unescapeUnicode(): String {
    val result = StringBuilder()
    var i = 0
    while (i < length) {
        if (length >= i + 6 && substring(i, i + 2) == "\\u") {
            val hex = substring(i + 2, i + 6)
            result.appendCodePoint(Integer.parseInt(hex, 16))
            i += 6
        } else {
            result.append(this[i])
            i += 1
        }
    }
    return result.toString()
}

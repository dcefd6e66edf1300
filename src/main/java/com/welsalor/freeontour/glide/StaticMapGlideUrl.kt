/*
 * Hands Glide the given URL string unchanged for both its string and URL forms.
 */
package com.welsalor.freeontour.glide

import com.bumptech.glide.load.model.GlideUrl
import java.net.URL

class StaticMapGlideUrl(private val urlString: String): GlideUrl(urlString) {
    override fun toStringUrl(): String = urlString
    override fun toURL(): URL = URL(urlString)
}

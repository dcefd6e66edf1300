/*
 * Implements Formatter with Android DateUtils, PrettyTime, SimpleDateFormat and Glide URL types.
 * The only state it keeps is a month-year formatter built at construction. Both route models pass
 * their photo URL, map string and id to private helpers, which choose between a photo, a static
 * map and null.
 */
package com.welsalor.freeontour.system

import com.welsalor.freeontour.di.getEndpointWithoutApi
import android.content.Context
import android.text.format.DateUtils
import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.glide.StaticMapGlideUrl
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.network.model.ApiSearchRoute
import org.ocpsoft.prettytime.PrettyTime
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FormatterImpl(private val context: Context) : Formatter {

    override fun getRelativeDate(date: Date?): String {
        return if (date == null) {
            ""
        } else {
            // With a minimum resolution of a minute, spans shorter than a minute are still
            // reported in minutes rather than seconds.
            DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString()
        }
    }

    override fun getAgo(date: Date?): String {
        // A new PrettyTime on each call picks up whatever the default locale is at that moment.
        val p = PrettyTime(Locale.getDefault())
        return p.format(date)
    }

    /**
     * Its locale is fixed from the default when this instance is built, and every getMonthYear
     * call shares it.
     */
    private val dateFormatter = SimpleDateFormat("MMMM yyyy")

    override fun getMonthYear(date: Date?): String {
        return if (date == null) {
            ""
        } else {
            dateFormatter.format(date)
        }
    }

    override fun getDayMonthYear(date: Date?): String {
        return if (date == null) {
            ""
        } else {
            DateUtils.formatDateTime(context, date.time, DateUtils.FORMAT_SHOW_DATE)
        }
    }

    override fun getDistanceInKm(distanceInMeters: Long?): String {
        return if (distanceInMeters != null) {
            // Dividing by 1000f forces float division; integer division would drop the fraction,
            // so 1500 would become 1.
            String.format("%.2f km", distanceInMeters/1000f)
        } else {
            ""
        }
    }

    override fun getArticleContent(css: String, content: String): String {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, shrink-to-fit=no\"><style>$css</style></head><body>$content</body></html>"
    }

    override fun getRouteUrl(route: ApiSearchRoute, staticMap: Boolean): GlideUrl? {
        return getRouteUrl(route.photo?.urls?.large, route.map, route.id, staticMap)
    }

    override fun getRouteUrl(route: ApiRoute, staticMap: Boolean): GlideUrl? {
        return getRouteUrl(route.photo?.urls?.large, route.map, route.id, staticMap)
    }

    private fun getRouteUrl(url: String?, map: String?, id: Long?, staticMap: Boolean): GlideUrl? {
        // The fallback appends routes/<id>/staticmap straight onto the endpoint string with no
        // separator, so that string supplies the trailing slash.
        return when {
            url != null -> GlideUrl(url)
            !staticMap -> null
            map != null -> StaticMapGlideUrl(map)
            else -> GlideUrl(getEndpointWithoutApi() + "routes/$id/staticmap?w=549&h=250")
        }
    }

    override fun getRouteUrlWithoutCaching(route: ApiSearchRoute, staticMap: Boolean): GlideUrl? {
        return getRouteUrlWithoutCaching(route.photo?.urls?.large, route.map, route.id, staticMap)
    }

    private fun getRouteUrlWithoutCaching(url: String?, map: String?, id: Long?, staticMap: Boolean): GlideUrl? {
        return when {
            url != null -> GlideUrl(url)
            !staticMap -> null
            // The timestamp is joined with &, so the map string is expected to carry a query
            // already. The changing value makes every URL distinct, which keeps cached images from
            // being reused.
            map != null && staticMap -> StaticMapGlideUrl(map + "&timestamp=${System.currentTimeMillis()}")
            else -> GlideUrl(getEndpointWithoutApi() + "routes/$id/staticmap?w=549&h=250&timestamp=${System.currentTimeMillis()}")
        }
    }

    /**
     * Splits off the last decimal digit after a hyphen: 123456 becomes 12345-6, and 7 becomes 0-7.
     */
    override fun getMembercard(cardnumber: Long?): String {
        return if (cardnumber != null) {
            "${cardnumber/10}-${cardnumber % 10}"
        } else {
            ""
        }
    }
}

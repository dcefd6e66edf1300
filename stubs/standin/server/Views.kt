// Stand-in for the app's backend: how stored objects go out (computed counts, ratings, route geometry).
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

val LANGS = listOf("nl", "de", "en")

/** The user as ApiUser, without the password; private fields only for the user themself. */
fun Data.userOut(u: JsonObject, self: Boolean = false): JsonObject {
    val o = u.copy()
    o.remove("password")
    val hide = o.bool("hide_last_name") && !self
    o.addProperty("displayname", listOfNotNull(o.str("firstname"), if (hide) null else o.str("lastname")).joinToString(" "))
    o.addProperty("has_membercard", membercards.any { it.long("user_id").toInt() == u.long("id").toInt() && it.str("linked_at") != null })
    brands.firstOrNull { it.long("id") == u.long("brand_id") }?.let { o.add("brand", it) }
    if (!self) {
        o.addProperty("email", "")
        listOf("algolia_key_private_routes", "algolia_key_articles", "hash").forEach { o.remove(it) }
    }
    return o
}

fun Data.author(userId: Long): JsonObject? = user(userId.toInt())?.let { u ->
    val full = userOut(u)
    obj("displayname" to full.str("displayname"), "username" to u.str("username"), "photo" to u.get("photo"))
}

/** Adds the caller's liked/favorited flags and the counts worked out from the marks. */
fun Data.decorate(type: String, o: JsonObject, userId: Int?): JsonObject {
    val id = o.long("id")
    o.addProperty("like_count", likes.count { it.type == type && it.id == id })
    o.addProperty("favorite_count", favorites.count { it.type == type && it.id == id })
    o.addProperty("liked", userId != null && Mark(userId, type, id) in likes)
    o.addProperty("favorited", userId != null && Mark(userId, type, id) in favorites)
    if (type != "Comment") o.addProperty("comments_count", comments.count { it.str("commentable_type") == type && it.long("commentable_id") == id })
    return o
}

private fun avg(list: List<JsonObject>, key: String): Double {
    val values = list.mapNotNull { it.dbl(key) }.filter { it > 0 }
    return if (values.isEmpty()) 0.0 else values.average()
}

val CAMPING_RATING_KEYS = listOf("overall", "location", "sanitary", "catering", "calmness", "leisure", "kidfriendly",
    "kidfriendly_6", "kidfriendly_18", "youthfriendly", "seniorfriendly", "infrastructure", "pricequality_ratio")

fun Data.campingOut(c: JsonObject, userId: Int?): JsonObject {
    val o = decorate("Camping", c.copy(), userId)
    val ratings = campingRatings.filter { it.long("camping_id") == c.long("id") }
    CAMPING_RATING_KEYS.forEach { o.addProperty("rating_avg_$it", avg(ratings, "rating_avg_$it")) }
    o.addProperty("rating_count", ratings.size)
    country(c.long("country_id"))?.let { o.add("country", it) }
    return o
}

fun Data.pitchOut(p: JsonObject, userId: Int?): JsonObject {
    val o = decorate("Pitch", p.copy(), userId)
    val ratings = pitchRatings.filter { it.long("pitch_id") == p.long("id") }
    listOf("general", "ground", "facilities").forEach { o.addProperty("rating_$it", avg(ratings, "rating_$it")) }
    o.addProperty("rating_animation", avg(ratings, "rating_recreation"))
    o.addProperty("rating_count", ratings.size)
    country(p.long("country_id"))?.let { o.add("country", it) }
    return o
}

fun Data.articleOut(a: JsonObject, userId: Int?, deep: Boolean = false): JsonObject {
    val o = decorate("Article", a.copy(), userId)
    author(a.long("author_id"))?.let { o.add("author", it) }
    o.add("tags", arr(a.list("tag_ids").mapNotNull { t -> tags.firstOrNull { it.long("id") == t.asLong } }))
    o.addProperty("share_url", "{base}articles/${a.str("slug")}")
    val routeIds = a.list("route_ids").map { it.asLong }
    o.addProperty("routes_count", routeIds.size)
    if (deep) {
        o.add("routes", arr(routes.filter { it.long("id") in routeIds }.map { routeOut(it, userId) }))
        o.add("campings", arr(campings.filter { c -> a.list("camping_ids").any { it.asLong == c.long("id") } }.map { campingOut(it, userId) }))
        o.add("pitches", arr(pitches.filter { p -> a.list("pitch_ids").any { it.asLong == p.long("id") } }.map { pitchOut(it, userId) }))
        o.add("partners", arr(partners.filter { p -> a.list("partner_ids").any { it.asLong == p.long("id") } }))
        o.add("related_articles", arr(articles.filter { r -> a.list("related_article_ids").any { it.asLong == r.long("id") } }.map { articleOut(it, userId) }))
    }
    return o
}

fun Data.canSee(route: JsonObject, userId: Int?, shareToken: String?) =
    route.str("privacy") != "private" || route.long("user_id").toInt() == userId || (shareToken != null && shareToken == route.str("hash"))

fun Data.routeOut(r: JsonObject, userId: Int?): JsonObject {
    val o = decorate("Route", r.copy(), userId)
    val id = r.long("id")
    user(r.long("user_id").toInt())?.let { o.add("user", userOut(it)) }
    val waypoints = r.list("waypoints").objects().sortedBy { it.long("order_id") }
    var previous: JsonObject? = null
    var distance = 0.0
    val out = JsonArray()
    for (w in waypoints) {
        val wo = w.copy()
        country(w.long("country_id"))?.let { wo.add("country", it) }
        if (w.dbl("geo_lat") != null && w.dbl("geo_long") != null) {
            val meters = previous?.let { km(it, w) * 1000 } ?: 0.0
            wo.addProperty("distance", meters.roundToLong())
            wo.addProperty("duration", (meters / 1000 / 70 * 3600).roundToLong())
            distance += meters / 1000
            previous = w
        }
        out.add(wo)
    }
    o.add("waypoints", out)
    o.remove("hash")
    o.addProperty("waypoint_count", waypoints.count { it.str("type") != "day" })
    o.addProperty("camping_count", waypoints.count { it.str("type") == "camping" })
    o.addProperty("days", maxOf(1, waypoints.count { it.str("type") == "day" }))
    o.addProperty("distance", Math.round(distance * 10) / 10.0)
    o.addProperty("duration", (distance / 70 * 3600).roundToLong())
    val line = polyline(waypoints.filter { it.dbl("geo_lat") != null && it.dbl("geo_long") != null })
    o.addProperty("polyline", line)
    o.addProperty("extended_polyline", line)
    o.addProperty("editable", r.long("user_id").toInt() == userId)
    o.addProperty("share_url", "{base}routes/$id/${r.str("hash")}")
    o.addProperty("map", "{base}routes/$id/staticmap?w=549&h=250")
    o.addProperty("map_square", "{base}routes/$id/staticmap?w=250&h=250")
    o.addProperty("map_small", "{base}routes/$id/staticmap?w=120&h=80")
    o.addProperty("last_updated_diff_for_humans", ago(r.str("updated_at")))
    o.add("country_ids", arr(waypoints.map { it.long("country_id") }.filter { it > 0 }.distinct()))
    return o
}

fun ago(date: String?): String {
    val then = parseIso(date) ?: return ""
    val days = (System.currentTimeMillis() - then.time) / 86_400_000
    return if (days < 1) "today" else if (days == 1L) "1 day ago" else "$days days ago"
}

fun km(a: JsonObject, b: JsonObject): Double = km(a.dbl("geo_lat")!!, a.dbl("geo_long")!!, b.dbl("geo_lat")!!, b.dbl("geo_long")!!)

fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val h = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
    return 6371.0 * 2 * atan2(sqrt(h), sqrt(1 - h))
}

/** Google's encoded-polyline format of the located waypoints. */
fun polyline(points: List<JsonObject>): String {
    val sb = StringBuilder()
    var lastLat = 0L
    var lastLng = 0L
    fun put(v: Long) {
        var n = if (v < 0) (v shl 1).inv() else v shl 1
        while (n >= 0x20) { sb.append(((0x20 or (n and 0x1f).toInt()) + 63).toChar()); n = n shr 5 }
        sb.append((n + 63).toInt().toChar())
    }
    for (p in points) {
        val lat = Math.round(p.dbl("geo_lat")!! * 1e5)
        val lng = Math.round(p.dbl("geo_long")!! * 1e5)
        put(lat - lastLat); put(lng - lastLng)
        lastLat = lat; lastLng = lng
    }
    return sb.toString()
}

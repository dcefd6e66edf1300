// Stand-in for the app's backend: routes, waypoints, photos and the extended polyline.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object Routes {
    private val WAYPOINT_FIELDS = listOf("object_id", "object_type", "name", "address", "city", "country_id", "description",
        "geo_lat", "geo_long", "type", "place_id", "url", "nl", "de", "en")
    private val WAYPOINT_TYPES = listOf("partner", "geo", "via", "pitch", "camping", "text", "day")

    fun register(r: Router) {
        r.add("GET", "api/routes") { req ->
            var list = req.data.routes.filter { req.data.canSee(it, req.userId, null) }
            if (req.query["type"] == "mine") { val me = req.user().long("id"); list = list.filter { it.long("user_id") == me } }
            var out = list.map { req.data.routeOut(it, req.userId) }
            req.query["c"]?.toLongOrNull()?.let { c -> out = out.filter { o -> o.list("country_ids").any { it.asLong == c } } }
            req.query["d"]?.toLongOrNull()?.let { d -> out = out.filter { it.long("days") <= d } }
            req.query["l"]?.toDoubleOrNull()?.let { l -> out = out.filter { (it.dbl("distance") ?: 0.0) <= l } }
            out = when (req.query["s"]) {
                "popularity" -> out.sortedByDescending { it.long("like_count") + it.long("favorite_count") }
                "distance" -> out.sortedByDescending { it.dbl("distance") }
                "duration" -> out.sortedByDescending { it.long("duration") }
                else -> out.sortedByDescending { it.str("created_at") }
            }
            paged("routes", out, req)
        }
        r.add("GET", "api/routes/featured") { req ->
            val list = req.data.routes.filter { it.bool("featured") && it.str("privacy") != "private" }.map { req.data.routeOut(it, req.userId) }
            paged("routes", list, req, perPage = maxOf(1, list.size))
        }
        r.add("GET", "api/routes/countries") { req ->
            val ids = req.data.routes.flatMap { it.list("waypoints").objects().map { w -> w.long("country_id") } }.toSet()
            obj("countries" to arr(req.data.countries.filter { it.long("id") in ids }))
        }
        r.add("GET", "api/routes/{id}") { req -> req.data.routeOut(visible(req, req.header("X-Share-Token")), req.userId) }
        r.add("GET", "api/routes/{route_id}/{share_token}") { req ->
            val route = req.data.routes.firstOrNull { it.long("id") == req.id("route_id") && it.str("hash") == req.p("share_token") } ?: fail(404, "Route not found")
            req.data.routeOut(route, req.userId)
        }
        r.add("GET", "api/routes/c/{username}/{route_slug}") { req -> req.data.routeOut(bySlug(req), req.userId) }
        r.add("POST", "api/routes") { req ->
            val user = req.user()
            val now = isoDate()
            val route = obj("id" to req.data.nextId(), "user_id" to user.long("id"), "created_at" to now, "updated_at" to now,
                "hash" to req.data.newToken().take(16), "featured" to false, "primary_language" to (user.str("language") ?: "en"),
                "default_view" to "list", "converted_logbook" to 0, "waypoints" to JsonArray())
            edit(req, route)
            req.data.routes += route
            req.data.routeOut(route, req.userId)
        }
        r.add("POST", "api/routes/{id}") { req -> edit(req, own(req)); req.data.routeOut(own(req), req.userId) }
        r.add("DELETE", "api/routes/{id}") { req -> req.data.routes.remove(own(req)); obj("message" to "Route deleted.") }
        r.add("POST", "api/routes/{id}/copy") { req ->
            val user = req.user()
            val token = req.header("X-Share-Token")
            val source = req.data.routes.firstOrNull { it.long("id") == req.id() } ?: fail(404, "Route not found")
            if (source.str("hash") != token && source.str("privacy") == "private") fail(403, "This action is unauthorized.")
            val copy = source.copy()
            val id = req.data.nextId()
            val now = isoDate()
            copy.addProperty("id", id); copy.addProperty("user_id", user.long("id")); copy.addProperty("featured", false)
            copy.addProperty("hash", req.data.newToken().take(16)); copy.addProperty("privacy", "private")
            copy.addProperty("created_at", now); copy.addProperty("updated_at", now)
            copy.list("waypoints").objects().forEach { it.addProperty("id", req.data.nextId()); it.addProperty("route_id", id) }
            req.data.routes += copy
            req.data.routeOut(copy, req.userId)
        }
        r.add("GET", "api/routes/{id}/waypoints") { req ->
            obj("waypoints" to req.data.routeOut(visible(req, req.header("X-Share-Token")), req.userId).get("waypoints"))
        }
        r.add("POST", "api/routes/{id}/waypoints") { req -> postWaypoints(req) }
        r.add("POST", "api/routes/{routeId}/waypoints/{id}") { req ->
            val route = own(req, "routeId")
            val waypoint = waypoint(route, req.id())
            fill(req, route, waypoint, req.json)
            touch(req, route)
            waypointOut(req, route, waypoint.long("id"))
        }
        r.add("DELETE", "api/routes/{routeId}/waypoints/{id}") { req ->
            val route = own(req, "routeId")
            route.list("waypoints").remove(waypoint(route, req.id()))
            renumber(route)
            touch(req, route)
            obj("message" to "Waypoint deleted.")
        }
        r.add("POST", "api/routes/{routeId}/waypoints/{waypointId}/photos") { req ->
            val waypoint = waypoint(own(req, "routeId"), req.id("waypointId"))
            val order = req.json.list("photos").objects().associate { it.long("id") to it.long("order_id") }
            val photos = waypoint.list("photos").objects()
            photos.forEach { p -> order[p.long("id")]?.let { p.addProperty("order_id", it) } }
            val sorted = photos.sortedBy { it.long("order_id") }
            waypoint.add("photos", arr(sorted))
            obj("photos" to arr(sorted))
        }
        r.add("POST", "api/photos") { upload(it) }
        r.add("DELETE", "api/photos/{id}") { req -> deletePhoto(req) }
        r.add("GET", "files/photos/{id}/{size}") { req ->
            val photo = req.data.photos[req.id()] ?: fail(404, "Photo not found")
            Raw(photo.contentType, photo.bytes)
        }
        r.add("GET", "files/placeholder/{name}") { Raw("image/png", StandInServer.png(64, 64, 0x90A4AE)) }
        r.add("GET", "routes/{id}/polyline_extended") { req ->
            Raw("text/plain", req.data.routeOut(visible(req, null), req.userId).str("extended_polyline")!!.toByteArray())
        }
        r.add("GET", "routes/{username}/{route_slug}") { req ->
            Raw("text/plain", req.data.routeOut(bySlug(req), req.userId).str("extended_polyline")!!.toByteArray())
        }
    }

    private fun visible(req: Req, shareToken: String?): JsonObject {
        val route = req.data.routes.firstOrNull { it.long("id") == req.id() } ?: fail(404, "Route not found")
        if (!req.data.canSee(route, req.userId, shareToken)) fail(403, "This action is unauthorized.")
        return route
    }

    private fun own(req: Req, param: String = "id"): JsonObject {
        val user = req.user()
        val route = req.data.routes.firstOrNull { it.long("id") == req.id(param) } ?: fail(404, "Route not found")
        if (route.long("user_id") != user.long("id")) fail(403, "This action is unauthorized.")
        return route
    }

    private fun bySlug(req: Req): JsonObject {
        val owner = req.data.users.firstOrNull { it.str("username") == req.p("username") } ?: fail(404, "Route not found")
        return req.data.routes.firstOrNull { it.long("user_id") == owner.long("id") && slug(it.str("name")) == req.p("route_slug") &&
            req.data.canSee(it, req.userId, null) } ?: fail(404, "Route not found")
    }

    fun slug(s: String?) = s.orEmpty().lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

    private fun edit(req: Req, route: JsonObject) {
        val name = req.field("name")
        val privacy = req.field("privacy") ?: route.str("privacy") ?: "public"
        val errors = linkedMapOf<String, String>()
        if (name == null) errors["name"] = "The name field is required." else if (name.length > 100) errors["name"] = "The name may not be greater than 100 characters."
        if (privacy !in listOf("public", "private")) errors["privacy"] = "The selected privacy is invalid."
        if (errors.isNotEmpty()) invalid(errors)
        route.addProperty("name", name)
        route.addProperty("description", req.json.str("description") ?: "")
        route.addProperty("privacy", privacy)
        touch(req, route)
    }

    /** Marks the route changed and, as the backend does once it has recalculated it, tells the screens that have it open. */
    private fun touch(req: Req, route: JsonObject) {
        route.addProperty("updated_at", isoDate())
        val data = req.server.jsonText(obj("route" to req.data.routeOut(route, null)))
        req.server.pusher.trigger("routes.${route.long("id")}", "Freeontour\\Events\\RouteDistanceDurationCalculated", data)
    }

    private fun waypoint(route: JsonObject, id: Long) = route.list("waypoints").objects().firstOrNull { it.long("id") == id } ?: fail(404, "Waypoint not found")

    private fun waypointOut(req: Req, route: JsonObject, id: Long) =
        req.data.routeOut(route, req.userId).list("waypoints").objects().first { it.long("id") == id }

    private fun renumber(route: JsonObject) =
        route.list("waypoints").objects().sortedBy { it.long("order_id") }.forEachIndexed { i, w -> w.addProperty("order_id", i + 1) }

    /** Copies the editable fields of a posted waypoint, after checking its type and position. */
    private fun fill(req: Req, route: JsonObject, waypoint: JsonObject, body: JsonObject) {
        val type = body.str("type") ?: waypoint.str("type")
        val errors = linkedMapOf<String, String>()
        if (type !in WAYPOINT_TYPES) errors["type"] = "The selected type is invalid."
        val lat = body.dbl("geo_lat"); val lng = body.dbl("geo_long")
        if (lat != null && (lat < -90 || lat > 90)) errors["geo_lat"] = "The geo lat must be between -90 and 90."
        if (lng != null && (lng < -180 || lng > 180)) errors["geo_long"] = "The geo long must be between -180 and 180."
        if (errors.isNotEmpty()) invalid(errors)
        for (key in WAYPOINT_FIELDS) if (body.has(key) && !body.get(key).isJsonNull) waypoint.add(key, body.get(key))
        // A posted name or description is the text in the route's language too (the app shows that block first).
        route.str("primary_language")?.let { language ->
            val block = waypoint.get(language)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { waypoint.add(language, it) }
            for (key in listOf("name", "description")) body.get(key)?.takeIf { !it.isJsonNull }?.let { block.add(key, it) }
        }
        // ApiWaypointNew/Edit send the country by name; keep its id when the name is known.
        body.str("country")?.let { name -> req.data.countries.firstOrNull { it.str("name").equals(name, true) }?.let { waypoint.addProperty("country_id", it.long("id")) } }
        if (type == "day" || type == "text") { waypoint.remove("geo_lat"); waypoint.remove("geo_long") }
    }

    /**
     * One ApiWaypointNew adds a waypoint; {waypoints:[...]} edits and reorders the waypoints it names, in the places
     * they held (the others keep theirs, new ones go last).
     */
    private fun postWaypoints(req: Req): JsonObject {
        val route = own(req)
        val list = route.list("waypoints")
        if (req.json.has("waypoints")) {
            val old = list.objects().associateBy { it.long("id") }
            val posted = req.json.list("waypoints").objects().map { body ->
                (old[body.long("id")] ?: obj("id" to req.data.nextId(), "route_id" to route.long("id"), "photos" to JsonArray())).also { fill(req, route, it, body) }
            }
            val named = posted.map { it.long("id") }.toSet()
            val rest = posted.iterator()
            val next = list.objects().sortedBy { it.long("order_id") }.map { if (it.long("id") in named) rest.next() else it } + rest.asSequence()
            next.forEachIndexed { i, waypoint -> waypoint.addProperty("order_id", i + 1) }
            route.add("waypoints", arr(next))
            touch(req, route)
            return obj("waypoints" to req.data.routeOut(route, req.userId).get("waypoints"))
        }
        val waypoint = obj("id" to req.data.nextId(), "route_id" to route.long("id"), "photos" to JsonArray())
        fill(req, route, waypoint, req.json)
        // order_id is the 0-based place the app gives a new waypoint (waypoints.size for the end); none goes last.
        val order = req.json.long("order_id").takeIf { it > 0 } ?: list.size().toLong()
        list.objects().forEach { if (it.long("order_id") > order) it.addProperty("order_id", it.long("order_id") + 1) }
        waypoint.addProperty("order_id", order + 1)
        list.add(waypoint)
        renumber(route)
        touch(req, route)
        return waypointOut(req, route, waypoint.long("id"))
    }

    /** Multipart photos upload: target user (avatar), route (cover) or waypoint (appended). */
    private fun upload(req: Req): JsonObject {
        val user = req.user()
        val parts = req.multipart
        val file = parts["photos[]"] ?: parts.values.firstOrNull { it.fileName != null } ?: invalid(mapOf("photos" to "The photos field is required."))
        if (file.bytes.isEmpty()) invalid(mapOf("photos" to "The photos must be an image."))
        val target = parts["target"]?.text ?: "user"
        val targetId = parts["target_id"]?.text?.toLongOrNull() ?: 0
        val id = req.data.nextId()
        val urls = obj("thumb" to "{base}files/photos/$id/thumb", "medium" to "{base}files/photos/$id/medium", "large" to "{base}files/photos/$id/large")
        val photo = obj("id" to id, "title" to file.fileName, "urls" to urls, "filename" to (file.fileName ?: "photo.jpg"),
            "user_id" to user.long("id"), "order_id" to 1)
        when (target) {
            "user" -> user.add("photo", photo)
            "route", "waypoint" -> {
                val routes = req.data.routes.filter { it.long("user_id") == user.long("id") }
                if (target == "route") (routes.firstOrNull { it.long("id") == targetId } ?: fail(404, "Route not found")).add("photo", photo)
                else {
                    val waypoint = routes.flatMap { it.list("waypoints").objects() }.firstOrNull { it.long("id") == targetId } ?: fail(404, "Waypoint not found")
                    photo.addProperty("order_id", waypoint.list("photos").size() + 1)
                    waypoint.list("photos").add(photo)
                }
            }
            else -> invalid(mapOf("target" to "The selected target is invalid."))
        }
        req.data.photos[id] = StoredPhoto(id, user.long("id").toInt(), file.contentType ?: "image/jpeg", file.bytes)
        return obj("photos" to arr(listOf(photo)))
    }

    private fun deletePhoto(req: Req): JsonObject {
        val user = req.user()
        val id = req.id()
        val stored = req.data.photos[id]
        if (stored != null && stored.userId != user.long("id").toInt()) fail(403, "This action is unauthorized.")
        var found = stored != null
        if (user.get("photo")?.takeIf { it.isJsonObject }?.asJsonObject?.long("id") == id) { user.remove("photo"); found = true }
        for (route in req.data.routes.filter { it.long("user_id") == user.long("id") }) {
            if (route.get("photo")?.takeIf { it.isJsonObject }?.asJsonObject?.long("id") == id) { route.remove("photo"); found = true }
            route.list("waypoints").objects().forEach { w -> if (w.list("photos").removeAll { it.asJsonObject.long("id") == id }) found = true }
        }
        if (!found) fail(404, "Photo not found")
        req.data.photos.remove(id)
        return obj("message" to "Photo deleted.")
    }
}

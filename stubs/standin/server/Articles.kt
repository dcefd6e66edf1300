// Stand-in for the app's backend: articles, categories, comments, likes/favourites, partners, notifications.
package standin.server

import com.google.gson.JsonObject

object Articles {
    private val TYPES = listOf("Article", "Route", "Camping", "Pitch", "Comment")

    fun register(r: Router) {
        r.add("GET", "api/articles") { req ->
            var list = req.data.articles.filter { it.str("status") != "draft" }
            req.query["ug"]?.takeIf { it.isNotEmpty() }?.let { ug -> list = list.filter { it.str("user_group") == ug } }
            req.query["article_type"]?.takeIf { it.isNotEmpty() }?.let { t -> list = list.filter { it.str("article_type") == t } }
            req.query["since"]?.let { parseIso(it) }?.let { since -> list = list.filter { (parseIso(it.str("published_at"))?.after(since)) ?: false } }
            req.query["tags"]?.takeIf { it.isNotEmpty() }?.let { t ->
                val wanted = t.split(',').mapNotNull { name -> req.data.tags.firstOrNull { it.str("name").equals(name.trim(), true) || it.str("id") == name.trim() }?.long("id") }
                list = list.filter { a -> a.list("tag_ids").any { it.asLong in wanted } }
            }
            req.query["sq"]?.takeIf { it.isNotBlank() }?.let { q -> list = list.filter { Search.matchesText(it, q) } }
            paged("articles", list.sortedByDescending { it.str("published_at") }.map { req.data.articleOut(it, req.userId) }, req)
        }
        r.add("GET", "api/articles/featured") { req -> featured(req, "experiences") }
        r.add("GET", "api/articles/featured/tips") { req -> featured(req, "tips") }
        r.add("GET", "api/articles/{id}") { req ->
            val key = req.p("id")
            val article = req.data.articles.firstOrNull { it.str("id") == key || it.str("slug") == key } ?: fail(404, "Article not found")
            req.data.articleOut(article, req.userId, deep = true)
        }
        r.add("GET", "api/categories") { req ->
            val type = req.query["type"] ?: "experiences"
            obj("categories" to arr(req.data.categories.filter { (it.str("type") ?: "experiences") == type }))
        }
        r.add("GET", "api/tags") { req -> obj("tags" to arr(req.data.tags)) }

        r.add("GET", "api/comments") { req ->
            val type = req.query["commentable_type"] ?: invalid(mapOf("commentable_type" to "The commentable type field is required."))
            val id = req.query["commentable_id"]?.toLongOrNull() ?: invalid(mapOf("commentable_id" to "The commentable id field is required."))
            target(req, type, id, req.header("X-Share-Token"))
            val all = req.data.comments.filter { it.str("commentable_type") == type && it.long("commentable_id") == id }
            val top = all.filter { it.long("parent_id") == 0L }.sortedByDescending { it.str("created_at") }
            paged("comments", top.map { commentOut(req, it, all) }, req)
        }
        r.add("POST", "api/comments") { req ->
            val user = req.user()
            val type = req.field("commentable_type")
            val id = req.json.long("commentable_id")
            val content = req.field("content")
            val errors = linkedMapOf<String, String>()
            if (type !in listOf("Article", "Route", "Camping", "Pitch")) errors["commentable_type"] = "The selected commentable type is invalid."
            if (content == null) errors["content"] = "The content field is required." else if (content.length > 2000) errors["content"] = "The content may not be greater than 2000 characters."
            if (errors.isNotEmpty()) invalid(errors)
            val owner = target(req, type!!, id, req.header("X-Share-Token"))
            val parentId = req.json.long("parent_id")
            val parent = if (parentId > 0) req.data.comments.firstOrNull { it.long("id") == parentId && it.str("commentable_type") == type && it.long("commentable_id") == id }
                ?: invalid(mapOf("parent_id" to "The selected parent id is invalid.")) else null
            val comment = obj("id" to req.data.nextId(), "user_id" to user.long("id"), "commentable_type" to type, "commentable_id" to id,
                "parent_id" to (parent?.long("id") ?: 0), "content" to content, "flag_count" to 0, "created_at" to isoDate(), "updated_at" to isoDate())
            req.data.comments += comment
            val notify = (parent?.long("user_id") ?: owner.long("user_id").takeIf { type == "Route" })?.takeIf { it != user.long("id") && it > 0 }
            if (notify != null) req.data.notifications += obj("id" to req.data.newToken(), "user_id" to notify, "category" to "comment",
                "notifyable_type" to "Freeontour\\Comment", "notifyable_id" to comment.long("id"), "notification_on_type" to "Freeontour\\$type",
                "notification_on_id" to id, "url" to "{base}${type.lowercase()}s/$id#comment-${comment.long("id")}", "read" to false,
                "title" to "New comment", "body" to content, "from" to user.str("username"), "from_user_avatar" to user.get("photo")?.takeIf { it.isJsonObject }?.asJsonObject?.get("urls")?.asJsonObject?.str("thumb"),
                "timestamp" to (System.currentTimeMillis() / 1000).toString(), "created_at" to isoDate(), "updated_at" to isoDate())
            commentOut(req, comment, req.data.comments)
        }
        r.add("DELETE", "api/comments/{id}") { req ->
            val user = req.user()
            val comment = req.data.comments.firstOrNull { it.long("id") == req.id() } ?: fail(404, "Comment not found")
            if (comment.long("user_id") != user.long("id")) fail(403, "This action is unauthorized.")
            req.data.comments.removeAll { it === comment || it.long("parent_id") == comment.long("id") }
            obj("message" to "Comment deleted.")
        }

        r.add("POST", "api/likes") { req -> toggle(req, req.data.likes, "liked") }
        r.add("POST", "api/favorites") { req -> toggle(req, req.data.favorites, "favorited") }
        r.add("GET", "api/user/favorites") { req ->
            val user = req.user()
            val marks = req.data.favorites.filter { it.userId == user.long("id").toInt() && it.type != "Comment" && (req.query["type"] == null || it.type == req.query["type"]) }
            val entries = marks.mapNotNull { m -> related(req, m)?.let { obj("favoritable_type" to "Freeontour\\${m.type}", "favoritable_id" to m.id, "related_object" to it) } }
            paged("favorites", entries.reversed(), req, perPage = maxOf(1, entries.size))
        }
        r.add("GET", "api/user/likes") { req ->
            val user = req.user()
            val marks = req.data.likes.filter { it.userId == user.long("id").toInt() && it.type != "Comment" && (req.query["type"] == null || it.type == req.query["type"]) }
            obj("likes" to arr(marks.reversed().mapNotNull { m -> related(req, m)?.let { obj("likeable_type" to "Freeontour\\${m.type}", "likeable_id" to m.id, "related_object" to it) } }))
        }
        r.add("GET", "api/user/favorite-ids") { req -> ids(req, req.data.favorites, "favorites") }
        r.add("GET", "api/user/like-ids") { req -> ids(req, req.data.likes, "likes") }

        r.add("GET", "api/partners/categories") { req -> paged("categories", req.data.partnerCategories, req, perPage = maxOf(1, req.data.partnerCategories.size)) }
        r.add("GET", "api/partners") { req -> partners(req) }
        r.add("GET", "api/partners/{id}") { req ->
            val key = req.p("id")
            req.data.partners.firstOrNull { it.str("id") == key || it.str("slug") == key || it.str("code") == key } ?: fail(404, "Partner not found")
        }

        r.add("GET", "api/notifications") { req ->
            val me = req.user().long("id")
            paged("notifications", req.data.notifications.filter { it.long("user_id") == me }.sortedByDescending { it.str("created_at") }, req)
        }
        r.add("GET", "api/notifications/unread-count") { req -> unread(req) }
        r.add("POST", "api/notifications/read") { req ->
            val me = req.user().long("id")
            req.data.notifications.filter { it.long("user_id") == me }.forEach { it.addProperty("read", true) }
            unread(req)
        }
    }

    private fun featured(req: Req, type: String): JsonObject {
        val list = req.data.articles.filter { it.str("article_type") == type && it.long("featured") == 1L }
            .sortedByDescending { it.str("published_at") }.map { req.data.articleOut(it, req.userId) }
        return paged("articles", list, req, perPage = maxOf(1, list.size))
    }

    /** The object a comment, like or favourite is about; private routes need their owner or share token. */
    private fun target(req: Req, type: String, id: Long, shareToken: String?): JsonObject {
        val o = req.data.find(type, id) ?: fail(404, "$type not found")
        if (type == "Route" && !req.data.canSee(o, req.userId, shareToken)) fail(403, "This action is unauthorized.")
        return o
    }

    private fun commentOut(req: Req, c: JsonObject, all: List<JsonObject>): JsonObject {
        val o = req.data.decorate("Comment", c.copy(), req.userId)
        o.addProperty("owner", c.long("user_id").toInt() == req.userId)
        o.addProperty("created_at_friendly", ago(c.str("created_at")))
        req.data.author(c.long("user_id"))?.let { o.add("user", it) }
        // A top-level comment has no parent_id (the app reads a missing one as -1, "no parent").
        if (c.long("parent_id") == 0L) o.remove("parent_id")
        if (c.long("parent_id") == 0L) o.add("comments", arr(all.filter { it.long("parent_id") == c.long("id") }.sortedBy { it.str("created_at") }.map { commentOut(req, it, all) }))
        return o
    }

    private fun toggle(req: Req, marks: MutableSet<Mark>, flag: String): JsonObject {
        val user = req.user()
        val type = req.field("type")
        if (type !in TYPES) invalid(mapOf("type" to "The selected type is invalid."))
        val id = req.json.long("type_id")
        target(req, type!!, id, req.header("X-Share-Token"))
        val mark = Mark(user.long("id").toInt(), type, id)
        val now = if (mark in marks) { marks.remove(mark); false } else { marks.add(mark); true }
        return obj(flag to now, "count" to marks.count { it.type == type && it.id == id })
    }

    private fun related(req: Req, m: Mark): JsonObject? {
        val o = req.data.find(m.type, m.id) ?: return null
        return when (m.type) {
            "Article" -> req.data.articleOut(o, req.userId)
            "Route" -> if (req.data.canSee(o, req.userId, null)) req.data.routeOut(o, req.userId) else null
            "Camping" -> req.data.campingOut(o, req.userId)
            else -> req.data.pitchOut(o, req.userId)
        }
    }

    private fun ids(req: Req, marks: Set<Mark>, key: String): JsonObject {
        val me = req.user().long("id").toInt()
        return obj(key to arr(marks.filter { it.userId == me }.map { obj("object_type" to "Freeontour\\${it.type}", "object_id" to it.id) }))
    }

    /** c = category (with its sub-categories), sq = text, online (true = web shops only), location "lat,lng" + distance km. */
    private fun partners(req: Req): JsonObject {
        var list = req.data.partners.filter { it.bool("visible") }
        req.query["c"]?.toLongOrNull()?.let { c ->
            val cats = req.data.partnerCategories.filter { it.long("id") == c || it.long("parent_id") == c }.map { it.long("id") }
            list = list.filter { it.long("category_id") in cats }
        }
        req.query["sq"]?.takeIf { it.isNotBlank() }?.let { q -> list = list.filter { Search.matchesText(it, q) } }
        // online=true keeps the web shops only; false (what the app's category list sends) leaves all
        if (req.query["online"] == "true") list = list.filter { it.bool("online") }
        val at = req.query["location"]?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }
        val radius = req.query["distance"]?.toDoubleOrNull()
        if (at?.size == 2 && radius != null) list = list.filter { p -> !p.bool("online") && km(at[0], at[1], p.dbl("geo_lat") ?: 0.0, p.dbl("geo_long") ?: 0.0) <= radius }
        val onlyTotal = (req.query["only_total_partners"] ?: req.query["only_total_partners "])?.let { it == "1" || it == "true" } ?: false
        val page = paged("partners", list.sortedBy { it.str("name") }, req)
        if (onlyTotal) page.add("partners", arr(emptyList()))
        return page
    }

    private fun unread(req: Req): JsonObject {
        val me = req.user().long("id")
        return obj("message" to obj("totalUnreadNotifications" to req.data.notifications.count { it.long("user_id") == me && !it.bool("read") }))
    }
}

// Stand-in for Algolia: the search indexes over the backend's own data, and the query evaluator.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * POST algolia/1/indexes/{index}/query with {query, filters, page, hitsPerPage, insideBoundingBox, facets}
 * (or Algolia's {"params": "query=..&filters=.."}), and POST algolia/1/indexes/ * /queries with
 * {requests: [{indexName, ...same}]}. Headers X-Algolia-Application-Id and X-Algolia-API-Key.
 */
object Search {
    private val FACETS = listOf("type", "category", "country_id", "country_ids", "amenities_algolia", "available_translations", "target", "partner", "special_pitch")

    fun register(r: Router) {
        r.add("POST", "algolia/1/indexes/{index}/query") { req -> search(req, req.p("index"), params(req.json)) }
        r.add("POST", "algolia/1/indexes/{index}/queries") { req ->
            obj("results" to arr(req.json.list("requests").objects().map { search(req, it.str("indexName") ?: "", params(it)) }))
        }
    }

    private fun params(o: JsonObject): JsonObject {
        val p = o.copy()
        p.str("params")?.let { form -> parseForm(form).forEach { (k, v) -> p.addProperty(k, v) } }
        return p
    }

    /** Which records a key may see: null = every record of the index, else only this user's routes. */
    private class Access(val routesOf: Int?, val privateRoutes: Boolean)

    private fun access(req: Req, index: String): Access {
        val d = req.data
        val key = req.header("X-Algolia-API-Key")
        if (req.header("X-Algolia-Application-Id") != d.algoliaAppId) throw HttpError(403, obj("message" to "Invalid Application-ID or API key", "status" to 403))
        if (key == d.algoliaKeyGeneral) return Access(null, false)
        if (key == d.algoliaKeyArticles && (index.startsWith("articles_") || index == "search_suggestions")) return Access(null, false)
        val owner = d.users.firstOrNull { key != null && it.str("algolia_key_private_routes") == key }
        if (owner != null && index.startsWith("routes")) return Access(owner.long("id").toInt(), true)
        throw HttpError(403, obj("message" to "Invalid Application-ID or API key", "status" to 403))
    }

    fun search(req: Req, index: String, p: JsonObject): JsonObject {
        val access = access(req, index)
        var hits = records(req.data, index, access) ?: throw HttpError(404, obj("message" to "Index does not exist", "status" to 404))
        val text = p.str("query").orEmpty()
        // Matching hits keep the index's fixed order from records() here, with no ranking by
        // textual relevance, unlike Algolia, which ranks hits by relevance criteria before any
        // custom ranking.
        if (text.isNotBlank()) hits = hits.filter { matchesText(it, text) }
        p.str("filters")?.takeIf { it.isNotBlank() }?.let { f -> val expr = Filter(f); hits = hits.filter { expr.matches(it) } }
        val boxes = boxes(p.get("insideBoundingBox"))
        if (boxes.isNotEmpty()) hits = hits.filter { h -> boxes.any { inside(h, it) } }
        val perPage = (p.dbl("hitsPerPage")?.toInt() ?: req.data.defaultHitsPerPage).coerceIn(0, 1000)
        val page = (p.dbl("page")?.toInt() ?: 0).coerceAtLeast(0)
        val nbPages = if (perPage == 0) 0 else (hits.size + perPage - 1) / perPage
        val facets = JsonObject()
        val asked = when (val f = p.get("facets")) { null -> emptyList(); is JsonArray -> f.map { it.asString }; else -> f.asString.trim('[', ']').split(',').map { it.trim('"', ' ') } }
        // A "*" stands for the fixed FACETS list for every index here, whereas Algolia expands it
        // to the attributes for faceting set on that index.
        for (attr in if ("*" in asked) FACETS else asked) {
            val counts = JsonObject()
            // Every distinct value is counted and returned, with no maxValuesPerFacet cut, unlike
            // Algolia, which returns at most 100 values per facet by default.
            hits.flatMap { values(it, attr) }.groupingBy { it }.eachCount().forEach { (v, n) -> counts.addProperty(v, n) }
            if (counts.size() > 0) facets.add(attr, counts)
        }
        // processingTimeMS is always 1 and exhaustiveNbHits always true here, whatever the query
        // or the number of hits.
        return obj("hits" to arr(hits.drop(page * perPage).take(perPage)), "nbHits" to hits.size, "page" to page, "nbPages" to nbPages,
            "hitsPerPage" to perPage, "query" to text, "index" to index, "facets" to facets, "exhaustiveNbHits" to true, "processingTimeMS" to 1)
    }

    /** The records of an index, in the index's ranking order; null for an unknown index. */
    private fun records(d: Data, index: String, access: Access): List<JsonObject>? {
        fun popularity(o: JsonObject) = o.long("like_count") + o.long("favorite_count")
        val articleIndex = Regex("articles_(tips_)?(nl|de|en)").matchEntire(index)
        if (articleIndex != null) {
            val type = if (articleIndex.groupValues[1].isEmpty()) "experiences" else "tips"
            val lang = articleIndex.groupValues[2]
            return d.articles.filter { it.str("article_type") == type && it.str("status") != "draft" && it.has(lang) }
                .sortedByDescending { it.str("published_at") }.map { a ->
                    d.articleOut(a, null).also { it.add("available_translations", arr(LANGS.filter { l -> a.has(l) })) }
                }.map { withId(it) }
        }
        val base = index.substringBefore("_by_")
        val list: List<JsonObject> = when (base) {
            "routes" -> d.routes.filter { if (access.privateRoutes) it.long("user_id").toInt() == access.routesOf else it.str("privacy") != "private" }
                .map { d.routeOut(it, null).apply { remove("waypoints"); addProperty("created_at_ts", parseIso(str("created_at"))?.time ?: 0) } }
            "campings" -> d.campings.map { c ->
                d.campingOut(c, null).apply {
                    addProperty("type", "camping")
                    add("amenities_algolia", arr(c.get("detailed_amenities")?.asJsonObject?.entrySet()?.flatMap { g ->
                        g.value.asJsonObject.entrySet().filter { it.value.isJsonObject && it.value.asJsonObject.bool("available") }.map { it.key } }.orEmpty()))
                    addProperty("rating_avg_overall_rounded", Math.round(dbl("rating_avg_overall") ?: 0.0))
                    addProperty("relative_url", "/campings/${c.long("id")}")
                    if (!has("visible_on_search")) addProperty("visible_on_search", true)
                }
            }
            "pitches" -> d.pitches.map { p ->
                d.pitchOut(p, null).apply {
                    add("amenities_algolia", arr(p.get("amenities")?.asJsonObject?.entrySet()?.flatMap { g ->
                        g.value.asJsonObject.entrySet().filter { it.value.isJsonPrimitive && it.value.asString !in listOf("false", "0") }.map { it.key } }.orEmpty()))
                    addProperty("rating_general_rounded", Math.round(dbl("rating_general") ?: 0.0))
                    addProperty("relative_url", "/pitches/${p.long("id")}")
                    if (!has("visible_on_search")) addProperty("visible_on_search", true)
                }
            }
            "partners" -> d.partners.map { p -> p.copy().apply {
                add("available_translations", arr(LANGS.filter { has(it) }))
                addProperty("visible_on_search", bool("visible"))
            } }
            "search_suggestions" -> d.suggestions.map { it.copy() }
            else -> return null
        }
        val sorted = when (index.substringAfter("_by_", "")) {
            "" -> list
            "newest_desc" -> list.sortedByDescending { it.long("created_at_ts") }
            "popularity_desc" -> list.sortedByDescending { popularity(it) }
            "distance_desc" -> list.sortedByDescending { it.dbl("distance") ?: 0.0 }
            "duration_desc" -> list.sortedByDescending { it.long("duration") }
            "rating_desc" -> list.sortedByDescending { it.dbl("rating_avg_overall") ?: it.dbl("rating_general") ?: 0.0 }
            else -> return null
        }
        return sorted.map { withId(it) }
    }

    private fun withId(o: JsonObject) = o.apply { addProperty("objectID", str("id")) }

    /** Every query word must start a word somewhere in the record's texts. */
    fun matchesText(o: JsonObject, text: String): Boolean {
        val words = mutableSetOf<String>()
        fun collect(e: JsonElement) {
            when {
                e.isJsonObject -> e.asJsonObject.entrySet().forEach { collect(it.value) }
                e.isJsonArray -> e.asJsonArray.forEach { collect(it) }
                e.isJsonPrimitive && e.asJsonPrimitive.isString -> words += e.asString.lowercase().split(Regex("[^\\p{L}\\p{N}]+"))
            }
        }
        collect(o)
        // Every query word must begin some word of any string value in the record, with no typo
        // tolerance, unlike Algolia, which forgives typos by default and treats only the last
        // query word as a prefix.
        return text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }.all { q -> words.any { it.startsWith(q) } }
    }

    /** insideBoundingBox: [[lat1, lng1, lat2, lng2], ...] or "lat1,lng1,lat2,lng2". */
    private fun boxes(e: JsonElement?): List<List<Double>> {
        if (e == null || e.isJsonNull) return emptyList()
        val flat = if (e.isJsonArray) e.asJsonArray.flatMap { if (it.isJsonArray) it.asJsonArray.map { n -> n.asDouble } else listOf(it.asDouble) }
        else e.asString.replace("[", "").replace("]", "").split(',').mapNotNull { it.trim().toDoubleOrNull() }
        return flat.chunked(4).filter { it.size == 4 }
    }

    private fun inside(o: JsonObject, box: List<Double>): Boolean {
        // The position is read from top-level geo_lat and geo_long here, whereas Algolia's geo
        // search reads a record's _geoloc attribute; a record without both never falls inside a
        // box.
        val lat = o.dbl("geo_lat") ?: return false
        val lng = o.dbl("geo_long") ?: return false
        return lat in minOf(box[0], box[2])..maxOf(box[0], box[2]) && lng in minOf(box[1], box[3])..maxOf(box[1], box[3])
    }

    /** The values of an attribute as strings (arrays give each element; booleans "true"/"false"). */
    fun values(o: JsonObject, attr: String): List<String> {
        val e = o.get(attr) ?: return emptyList()
        return when {
            e.isJsonArray -> e.asJsonArray.filter { it.isJsonPrimitive }.map { it.asString }
            e.isJsonPrimitive -> listOf(e.asString)
            else -> emptyList()
        }
    }

    /** Algolia filter syntax: attr:value, attr op number, attr:lo TO hi, AND, OR, NOT and parentheses. */
    private class Filter(text: String) {
        private val tokens = Regex("\"[^\"]*\"|[()]|[^\\s()]+").findAll(text).map { it.value }.toList()
        private var pos = 0
        private val root: (JsonObject) -> Boolean = or().also { if (pos != tokens.size) bad() }

        fun matches(o: JsonObject) = root(o)

        private fun bad(): Nothing = throw HttpError(400, obj("message" to "Invalid syntax in filters", "status" to 400))
        private fun peek() = tokens.getOrNull(pos)
        private fun next() = tokens.getOrNull(pos++) ?: bad()

        private fun or(): (JsonObject) -> Boolean {
            val parts = mutableListOf(and())
            while (peek() == "OR") { pos++; parts += and() }
            return { o -> parts.any { it(o) } }
        }

        private fun and(): (JsonObject) -> Boolean {
            val parts = mutableListOf(not())
            while (peek() == "AND") { pos++; parts += not() }
            return { o -> parts.all { it(o) } }
        }

        private fun not(): (JsonObject) -> Boolean = when (peek()) {
            "NOT" -> { pos++; val inner = not(); { o -> !inner(o) } }
            "(" -> { pos++; val inner = or(); if (next() != ")") bad(); inner }
            else -> condition()
        }

        private fun condition(): (JsonObject) -> Boolean {
            val m = Regex("^([\\w.]+)(:|>=|<=|!=|=|>|<)?(.*)$").matchEntire(next()) ?: bad()
            val attr = m.groupValues[1]
            var op = m.groupValues[2]
            var value = m.groupValues[3]
            if (op.isEmpty()) op = next().takeIf { it in listOf(":", ">=", "<=", "!=", "=", ">", "<") } ?: bad()
            if (value.isEmpty()) value = next()
            value = value.trim('"')
            if (op == ":" && peek() == "TO") {
                pos++
                val lo = value.toDoubleOrNull() ?: bad()
                val hi = next().toDoubleOrNull() ?: bad()
                return { o -> values(o, attr).any { v -> v.toDoubleOrNull()?.let { it in lo..hi } ?: false } }
            }
            val number = value.toDoubleOrNull()
            return { o ->
                values(o, attr).any { v ->
                    val n = v.toDoubleOrNull()
                    when (op) {
                        ":" -> if (number != null && n != null) n == number else v.equals(value, true)
                        "=" -> n != null && number != null && n == number
                        "!=" -> n != null && number != null && n != number
                        ">=" -> n != null && number != null && n >= number
                        "<=" -> n != null && number != null && n <= number
                        ">" -> n != null && number != null && n > number
                        else -> n != null && number != null && n < number
                    }
                }
            }
        }
    }
}

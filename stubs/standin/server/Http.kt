// Stand-in for the app's backend: HTTP plumbing (requests, routing, JSON replies, errors, paging).
package standin.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

/** Thrown by handlers; becomes a reply with this status and body. */
class HttpError(val status: Int, val body: JsonElement) : Exception()

/** A reply that is not JSON (CSS, PNG, HTML, plain text). */
class Raw(val contentType: String, val bytes: ByteArray, val status: Int = 200)

fun fail(status: Int, message: String): Nothing = throw HttpError(status, obj("message" to message))

/** 422 with the field-to-messages body the app's ValidationErrorTypeAdapter reads. */
fun invalid(errors: Map<String, String>): Nothing {
    val body = JsonObject()
    errors.forEach { (k, v) -> body.add(k, JsonArray().apply { add(v) }) }
    throw HttpError(422, body)
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject {
    val o = JsonObject()
    for ((k, v) in pairs) o.add(k, toJson(v))
    return o
}

fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    else -> gson.toJsonTree(v)
}

fun arr(items: Iterable<Any?>): JsonArray = JsonArray().apply { items.forEach { add(toJson(it)) } }

fun JsonObject.copy(): JsonObject = deepCopy()
fun JsonObject.str(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
fun JsonObject.long(k: String): Long = str(k)?.toDoubleOrNull()?.toLong() ?: 0L
fun JsonObject.dbl(k: String): Double? = str(k)?.toDoubleOrNull()
fun JsonObject.bool(k: String): Boolean = str(k)?.let { it == "true" || it == "1" } ?: false
fun JsonObject.list(k: String): JsonArray = get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { add(k, it) }
fun JsonArray.objects(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }

private val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }

/** Dates the app reads into java.util.Date go out as ISO-8601, which its plain Gson parses. */
fun isoDate(d: Date = Date()): String = synchronized(iso) { iso.format(d) }
fun parseIso(s: String?): Date? = try { s?.let { synchronized(iso) { iso.parse(it) } } } catch (e: Exception) { null }

/** One request: path segments, query, headers, JSON or multipart body, and the caller's user. */
class Req(val ex: HttpExchange, val server: StandInServer, val body: ByteArray) {
    val method: String = ex.requestMethod.uppercase()
    val segments: List<String> = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it) }
    val query: Map<String, String> = parseForm(ex.requestURI.rawQuery)
    val params = mutableMapOf<String, String>()
    val data: Data get() = server.data

    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun p(name: String): String = params.getValue(name)
    fun id(name: String = "id"): Long = params.getValue(name).toLongOrNull() ?: fail(404, "Not found")

    val json: JsonObject by lazy {
        try { JsonParser().parse(String(body, Charsets.UTF_8)).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject() }
        catch (e: Exception) { JsonObject() }
    }

    /** Body field as text, null or blank counting as absent. */
    fun field(k: String): String? = json.str(k)?.takeIf { it.isNotBlank() }

    val userId: Int? by lazy {
        header("Authorization")?.removePrefix("Bearer")?.trim()?.let { data.tokens[it] }
    }

    /** The signed-in user, or 401. */
    fun user(): JsonObject = userId?.let { data.user(it) } ?: fail(401, "Unauthenticated.")

    val multipart: Map<String, Part> by lazy { parseMultipart(header("Content-Type") ?: "", body) }
}

class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text get() = String(bytes, Charsets.UTF_8)
}

fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

fun parseForm(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val i = it.indexOf('=')
    if (i < 0) URLDecoder.decode(it, "UTF-8") to "" else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
}

private fun parseMultipart(contentType: String, body: ByteArray): Map<String, Part> {
    val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return emptyMap()
    val text = String(body, Charsets.ISO_8859_1) // one char per byte, so indices are byte offsets
    val parts = mutableMapOf<String, Part>()
    for (chunk in text.split("--$boundary").drop(1)) {
        if (chunk.startsWith("--")) break
        val headEnd = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
        val head = chunk.substring(0, headEnd)
        val content = chunk.substring(headEnd + 4).removeSuffix("\r\n")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
        val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        val type = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1)
        parts[name] = Part(name, file, type, content.toByteArray(Charsets.ISO_8859_1))
    }
    return parts
}

/** Laravel-style page of a list, with the meta.pagination envelope the app reads (pages from 1). */
fun paged(key: String, items: List<JsonElement>, req: Req, perPage: Int = req.data.perPage): JsonObject {
    val page = (req.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
    val totalPages = maxOf(1, (items.size + perPage - 1) / perPage)
    val slice = items.drop((page - 1) * perPage).take(perPage)
    val links = JsonObject()
    if (page < totalPages) links.addProperty("next", req.server.baseUrl + req.segments.joinToString("/") + "?page=" + (page + 1))
    val pagination = obj("total" to items.size, "count" to slice.size, "per_page" to perPage,
        "current_page" to page, "total_pages" to totalPages, "links" to links)
    return obj(key to arr(slice), "meta" to obj("pagination" to pagination))
}

/** Routing table: patterns like "api/routes/{id}/copy"; literal segments win over parameters. */
class Router {
    private class Route(val method: String, val parts: List<String>, val handler: (Req) -> Any?)
    private val routes = mutableListOf<Route>()

    fun add(method: String, pattern: String, handler: (Req) -> Any?) {
        routes += Route(method, pattern.split('/').filter { it.isNotEmpty() }, handler)
    }

    fun dispatch(req: Req): Any? {
        val matching = routes.filter { r -> r.parts.size == req.segments.size &&
            r.parts.indices.all { r.parts[it].startsWith("{") || r.parts[it] == req.segments[it] } }
        if (matching.isEmpty()) fail(404, "Not found")
        val route = matching.filter { it.method == req.method }
            .maxByOrNull { r -> r.parts.joinToString("") { if (it.startsWith("{")) "0" else "1" } }
            ?: fail(405, "Method not allowed")
        route.parts.forEachIndexed { i, part -> if (part.startsWith("{")) req.params[part.trim('{', '}')] = req.segments[i] }
        return route.handler(req)
    }
}

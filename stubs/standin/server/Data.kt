// Stand-in for the app's backend: the in-memory state, seeded from seed.json.
package standin.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

/** A like or favourite of one user on one object; type is Article, Route, Camping, Pitch or Comment. */
data class Mark(val userId: Int, val type: String, val id: Long)

/** An uploaded photo, served back at files/photos/{id}/{size}. */
class StoredPhoto(val id: Long, val userId: Int, val contentType: String, val bytes: ByteArray)

class Data(private val seed: JsonObject) {
    private fun list(k: String): MutableList<JsonObject> = seed.getAsJsonArray(k)?.objects()?.map { it.copy() }?.toMutableList() ?: mutableListOf()

    val users = list("users")
    val campings = list("campings")
    val pitches = list("pitches")
    val campingRatings = list("camping_ratings")
    val pitchRatings = list("pitch_ratings")
    val routes = list("routes")
    val articles = list("articles")
    val categories = list("categories")
    val tags = list("tags")
    val comments = list("comments")
    val partners = list("partners")
    val partnerCategories = list("partner_categories")
    val notifications = list("notifications")
    val membercards = list("membercards")
    val brands = list("brands")
    val countries = list("countries")
    val dealers = list("dealers")
    val suggestions = list("search_suggestions")
    val geoPlaces = list("geo_places")
    val campingAmenities: JsonObject = seed.getAsJsonObject("camping_amenities") ?: JsonObject()
    val pitchAmenities: JsonObject = seed.getAsJsonObject("pitch_amenities") ?: JsonObject()
    val likes: MutableSet<Mark> = seed.getAsJsonArray("likes")?.objects()?.map { mark(it) }?.toMutableSet() ?: mutableSetOf()
    val favorites: MutableSet<Mark> = seed.getAsJsonArray("favorites")?.objects()?.map { mark(it) }?.toMutableSet() ?: mutableSetOf()

    /** Bearer tokens (OAuth password grant) and personal access tokens, each to its user id. */
    val tokens = mutableMapOf<String, Int>()
    val personalTokens = mutableMapOf<String, Int>()
    val photos = mutableMapOf<Long, StoredPhoto>()
    val devices = mutableListOf<JsonObject>()
    /** Mails the backend would send: "confirmation:<email>", "reset:<email>", "card:<email>". */
    val mails = mutableListOf<String>()

    /** Page size of the REST lists, and Algolia's default hitsPerPage. */
    var perPage = 10
    var defaultHitsPerPage = 20

    /** Algolia application id and the general and articles search keys handed out by GET api/keys. */
    val algoliaAppId = "STANDINAPP"
    val algoliaKeyGeneral = "search-key-general"
    val algoliaKeyArticles = "search-key-articles"

    private var lastId = 1000L
    @Synchronized fun nextId(): Long = ++lastId

    fun user(id: Int) = users.firstOrNull { it.long("id").toInt() == id }
    fun find(type: String, id: Long): JsonObject? = when (type) {
        "Article" -> articles; "Route" -> routes; "Camping" -> campings; "Pitch" -> pitches; "Comment" -> comments
        else -> emptyList<JsonObject>()
    }.firstOrNull { it.long("id") == id }

    fun country(id: Long) = countries.firstOrNull { it.long("id") == id }

    fun newToken() = UUID.randomUUID().toString().replace("-", "")

    private fun mark(o: JsonObject) = Mark(o.long("user_id").toInt(), o.str("type") ?: "", o.long("id"))

    companion object {
        fun fromResource(): Data {
            val text = Data::class.java.getResourceAsStream("seed.json")?.use { String(it.readBytes(), Charsets.UTF_8) }
                ?: error("seed.json not found next to standin.server classes")
            return Data(JsonParser().parse(text).asJsonObject)
        }
    }
}

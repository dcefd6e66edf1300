// Stand-in for the app's backend: campings, pitches, their ratings, amenities and countries.
package standin.server

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

object Places {
    /** Camping rating body keys (as the app sends them) to the stored rating_avg_* keys. */
    private val CAMPING_KEYS = mapOf("rating_avg_overall" to "rating_avg_overall", "avg_location" to "rating_avg_location",
        "avg_sanitary" to "rating_avg_sanitary", "avg_catering" to "rating_avg_catering", "avg_calmness" to "rating_avg_calmness",
        "avg_leisure" to "rating_avg_leisure", "avg_kidfriendly" to "rating_avg_kidfriendly", "avg_kidfriendly6" to "rating_avg_kidfriendly_6",
        "avg_kidfriendly18" to "rating_avg_kidfriendly_18", "avg_youthfriendly" to "rating_avg_youthfriendly",
        "avg_seniorfriendly" to "rating_avg_seniorfriendly", "avg_infrastructure" to "rating_avg_infrastructure",
        "avg_pricequality_ratio" to "rating_avg_pricequality_ratio")
    private val PITCH_KEYS = mapOf("rating_general" to "rating_general", "rating_ground" to "rating_ground",
        "rating_facilities" to "rating_facilities", "rating_recreation" to "rating_recreation")

    fun register(r: Router) {
        r.add("GET", "api/campings") { req -> paged("campings", inBounds(req.data.campings, req).map { req.data.campingOut(it, req.userId) }, req) }
        r.add("GET", "api/pitches") { req -> paged("pitches", inBounds(req.data.pitches, req).map { req.data.pitchOut(it, req.userId) }, req) }
        r.add("GET", "api/campings/{id}") { req -> req.data.campingOut(camping(req), req.userId) }
        r.add("GET", "api/pitches/{id}") { req -> req.data.pitchOut(pitch(req), req.userId) }
        r.add("GET", "api/campings/amenities") { req -> req.data.campingAmenities }
        r.add("GET", "api/pitches/amenities") { req -> req.data.pitchAmenities }
        r.add("GET", "api/campings/countries") { req -> countriesOf(req.data, req.data.campings) }
        r.add("GET", "api/pitches/countries") { req -> countriesOf(req.data, req.data.pitches) }
        r.add("GET", "api/campings/{id}/ratings") { req ->
            val id = camping(req).long("id")
            paged("ratings", req.data.campingRatings.filter { it.long("camping_id") == id }.sortedByDescending { it.str("created_at") }, req)
        }
        r.add("GET", "api/pitches/{id}/ratings") { req ->
            val id = pitch(req).long("id")
            paged("ratings", req.data.pitchRatings.filter { it.long("pitch_id") == id }.sortedByDescending { it.str("created_at") }, req)
        }
        r.add("POST", "api/campings/{id}/ratings") { req ->
            val user = req.user()
            val rating = rating(req, CAMPING_KEYS, "rating_avg_overall")
            rating.addProperty("camping_id", camping(req).long("id"))
            rating.addProperty("user_id", user.long("id"))
            req.data.campingRatings += rating
            rating
        }
        r.add("POST", "api/pitches/{id}/ratings") { req ->
            val user = req.user()
            val rating = rating(req, PITCH_KEYS, "rating_general")
            rating.addProperty("pitch_id", pitch(req).long("id"))
            rating.addProperty("user_id", user.long("id"))
            req.data.pitchRatings += rating
            rating
        }
        r.add("DELETE", "api/campings/ratings/{id}") { req -> deleteRating(req, req.data.campingRatings) }
        r.add("DELETE", "api/pitches/ratings/{id}") { req -> deleteRating(req, req.data.pitchRatings) }
    }

    private fun camping(req: Req) = req.data.campings.firstOrNull { it.long("id") == req.id() } ?: fail(404, "Camping not found")
    /** A pitch by its id or, as links name it, by its slug. */
    private fun pitch(req: Req) = req.data.pitches.firstOrNull { it.str("id") == req.p("id") || it.str("slug") == req.p("id") } ?: fail(404, "Pitch not found")

    private fun countriesOf(d: Data, places: List<JsonObject>): JsonObject {
        val ids = places.map { it.long("country_id") }.toSet()
        return obj("countries" to arr(d.countries.filter { it.long("id") in ids }))
    }

    /** bounds_ne / bounds_sw = "lat,lng" corners; without them every place is in. */
    private fun inBounds(places: List<JsonObject>, req: Req): List<JsonObject> {
        val ne = req.query["bounds_ne"]?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }
        val sw = req.query["bounds_sw"]?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }
        if (ne?.size != 2 || sw?.size != 2) return places
        return places.filter { p ->
            val lat = p.dbl("geo_lat") ?: return@filter false
            val lng = p.dbl("geo_long") ?: return@filter false
            lat in sw[0]..ne[0] && lng in sw[1]..ne[1]
        }
    }

    /** Checks the posted rating (stay date dd-MM-yyyy not in the future, marks 1..5, a review) and builds it. */
    private fun rating(req: Req, keys: Map<String, String>, required: String): JsonObject {
        val errors = linkedMapOf<String, String>()
        val dateFormat = SimpleDateFormat("dd-MM-yyyy").apply { isLenient = false }
        val stay = req.field("stay_date")
        val stayDate = try { stay?.let { dateFormat.parse(it) } } catch (e: Exception) { null }
        if (stay == null) errors["stay_date"] = "The stay date field is required."
        else if (stayDate == null) errors["stay_date"] = "The stay date does not match the format d-m-Y."
        else if (stayDate.after(Date())) errors["stay_date"] = "The stay date must be a date before or equal to today."
        for ((bodyKey, _) in keys) {
            val value = req.json.dbl(bodyKey)
            if (value == null && bodyKey == required) errors[bodyKey] = "The ${bodyKey.replace('_', ' ')} field is required."
            else if (value != null && (value < 1 || value > 5)) errors[bodyKey] = "The ${bodyKey.replace('_', ' ')} must be between 1 and 5."
        }
        val review = req.field("review")
        if (review == null) errors["review"] = "The review field is required."
        else if (review.length < 10) errors["review"] = "The review must be at least 10 characters."
        if (errors.isNotEmpty()) invalid(errors)
        val rating = obj("id" to req.data.nextId(), "stay_date" to stay, "stay_date_friendly" to SimpleDateFormat("MMMM yyyy").format(stayDate!!),
            "review" to review, "language_code" to (req.header("accept-language") ?: "en"), "created_at" to isoDate())
        keys.forEach { (bodyKey, stored) -> req.json.dbl(bodyKey)?.let { rating.addProperty(stored, it) } }
        return rating
    }

    private fun deleteRating(req: Req, ratings: MutableList<JsonObject>): Any {
        val user = req.user()
        val rating = ratings.firstOrNull { it.long("id") == req.id() } ?: fail(404, "Rating not found")
        if (rating.long("user_id") != user.long("id")) fail(403, "This action is unauthorized.")
        ratings.remove(rating)
        return obj("message" to "Rating deleted.")
    }
}

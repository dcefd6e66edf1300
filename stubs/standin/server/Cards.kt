// Stand-in for the app's backend: member cards (show, link, unlink, apply, activate) and their lists.
package standin.server

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar

object Cards {
    private val APPLY_REQUIRED = listOf("firstname", "lastname", "address", "address_number", "postalcode", "city",
        "country_id", "gender", "email", "brand_id", "date_of_birth")

    fun register(r: Router) {
        r.add("GET", "api/user/membercard") { req ->
            val me = req.user().long("id")
            req.data.membercards.firstOrNull { it.long("user_id") == me && it.str("linked_at") != null } ?: fail(404, "No member card linked.")
        }
        r.add("POST", "api/membercards/link") { req ->
            val user = req.user()
            val card = matching(req)
            val owner = card.long("user_id")
            if (owner != 0L && owner != user.long("id")) fail(422, "This card is already linked to another account.")
            if (req.data.membercards.any { it !== card && it.long("user_id") == user.long("id") && it.str("linked_at") != null }) fail(422, "Your account already has a linked card.")
            card.addProperty("user_id", user.long("id"))
            card.addProperty("linked_at", isoDate())
            card
        }
        r.add("POST", "api/membercards/unlink") { req ->
            val user = req.user()
            val card = matching(req, listOf("firstname", "lastname"))
            if (card.long("user_id") != user.long("id") || card.str("linked_at") == null) fail(422, "This card is not linked to your account.")
            card.remove("linked_at")
            card.addProperty("user_id", 0)
            obj("message" to "Card unlinked.")
        }
        r.add("POST", "api/membercards") { req -> apply(req) }
        r.add("GET", "api/membercards/activate/{code}") { req ->
            val user = req.user()
            val card = req.data.membercards.firstOrNull { it.str("activation_code") == req.p("code") } ?: fail(404, "Unknown activation code.")
            if (card.long("user_id") != user.long("id")) fail(403, "This action is unauthorized.")
            if (!card.bool("activated")) {
                card.addProperty("activated", true)
                card.addProperty("activated_at", isoDate())
                card.addProperty("linked_at", isoDate())
                card.addProperty("cardnumber", 3_000_000_000L + card.long("id"))
            }
            card
        }
        r.add("GET", "api/membercards/brands") { req -> obj("brands" to arr(req.data.brands.sortedBy { it.long("priority") })) }
        r.add("GET", "api/membercards/countries") { req -> obj("countries" to arr(req.data.countries)) }
        r.add("GET", "api/membercards/dealers") { req -> obj("dealers" to arr(req.data.dealers)) }
    }

    /** The card with this number whose holder's names and postal code (unlink: names only) match the body. */
    private fun matching(req: Req, holder: List<String> = listOf("firstname", "lastname", "postalcode")): JsonObject {
        val errors = linkedMapOf<String, String>()
        (holder + "cardnumber").forEach { if (req.field(it) == null) errors[it] = "The $it field is required." }
        if (errors.isNotEmpty()) invalid(errors)
        fun same(a: String?, b: String?) = a.orEmpty().replace(" ", "").equals(b.orEmpty().replace(" ", ""), true)
        return req.data.membercards.firstOrNull { c -> c.str("cardnumber") == req.field("cardnumber") &&
            holder.all { same(c.str(it), req.field(it)) } }
            ?: fail(422, "The card details do not match our records.")
    }

    private fun apply(req: Req): JsonObject {
        val user = req.user()
        val errors = linkedMapOf<String, String>()
        APPLY_REQUIRED.forEach { if (req.field(it) == null) errors[it] = "The ${it.replace('_', ' ')} field is required." }
        req.field("email")?.let { if (!it.contains('@')) errors["email"] = "The email must be a valid email address." }
        req.field("date_of_birth")?.let {
            val born = try { SimpleDateFormat("dd-MM-yyyy").apply { isLenient = false }.parse(it) } catch (e: Exception) { null }
            val adult = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }.time
            if (born == null) errors["date_of_birth"] = "The date of birth does not match the format d-m-Y."
            else if (born.after(adult)) errors["date_of_birth"] = "You must be at least 18 years old."
        }
        req.field("country_id")?.let { id -> if (req.data.countries.none { it.str("id") == id }) errors["country_id"] = "The selected country id is invalid." }
        req.field("brand_id")?.let { id -> if (req.data.brands.none { it.str("id") == id }) errors["brand_id"] = "The selected brand id is invalid." }
        if (req.field("phone_number") != null && req.field("phone_number")!!.any { !it.isDigit() && it != ' ' }) errors["phonenumber"] = "The phonenumber format is invalid."
        if (errors.isNotEmpty()) invalid(errors)
        val validUntil = Calendar.getInstance().apply { add(Calendar.YEAR, 1) }.time
        val card = obj("id" to req.data.nextId(), "user_id" to user.long("id"), "activation_code" to req.data.newToken().take(8).uppercase(),
            "brand_id" to req.field("brand_id")!!.toInt(), "cardnumber" to 0, "activated" to false, "points" to 0.0, "value" to 0.0,
            "valid_until" to isoDate(validUntil), "firstname" to req.field("firstname"), "lastname" to req.field("lastname"),
            "postalcode" to req.field("postalcode"))
        req.data.membercards += card
        req.data.mails += "card:" + req.field("email")
        return card
    }
}

// Stand-in for the app's backend: sign-in, registration, profile, devices and the Algolia keys.
package standin.server

import com.google.gson.JsonObject

object Auth {
    private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    private val USERNAME = Regex("^[A-Za-z0-9_.-]{3,30}$")

    fun register(r: Router) {
        r.add("POST", "oauth/token") { req ->
            if (req.field("grant_type") != "password") throw HttpError(400, obj("error" to "unsupported_grant_type", "message" to "The authorization grant type is not supported."))
            val user = req.data.users.firstOrNull { it.str("email").equals(req.field("username"), true) && it.str("password") == req.json.str("password") }
                ?: throw HttpError(401, obj("error" to "invalid_credentials", "message" to "The user credentials were incorrect."))
            val token = req.data.newToken()
            req.data.tokens[token] = user.long("id").toInt()
            user.addProperty("last_activity", isoDate())
            // In OAuth 2.0, expires_in is the access token's lifetime in seconds. Here Data.tokens
            // keeps only token to user id, with no issue time, so the year-long lifetime is never
            // enforced. The refresh_token is stored nowhere, and the grant_type check above
            // rejects every grant but password, so it cannot be redeemed.
            obj("token_type" to "Bearer", "expires_in" to 31_536_000, "access_token" to token, "refresh_token" to req.data.newToken())
        }
        r.add("POST", "api/oauth/personal-access-token") { req ->
            val user = req.user()
            val scopes = req.field("scope")?.split('|', ' ')?.filter { it.isNotEmpty() }.orEmpty()
            if (scopes.isEmpty() || scopes.any { it !in listOf("reservation-request", "my-reservation-requests") }) invalid(mapOf("scope" to "The selected scope is invalid."))
            val token = req.data.newToken()
            req.data.personalTokens[token] = user.long("id").toInt()
            // Data.personalTokens likewise keeps only token to user id, with no issue time, so the
            // 3600-second lifetime is not enforced.
            obj("token_type" to "Bearer", "expires_in" to 3600, "personal_access_token" to token)
        }
        r.add("POST", "api/user/register") { registerUser(it) }
        r.add("GET", "api/user/checkusername") { req ->
            val name = req.query["username"].orEmpty()
            if (!USERNAME.matches(name)) invalid(mapOf("username" to "The username format is invalid."))
            if (req.data.users.any { it.str("username").equals(name, true) }) invalid(mapOf("username" to "The username has already been taken."))
            obj("available" to true)
        }
        r.add("GET", "api/user/checkemail") { req ->
            val email = req.query["email"].orEmpty()
            if (!EMAIL.matches(email)) invalid(mapOf("email" to "The email must be a valid email address."))
            if (req.data.users.any { it.str("email").equals(email, true) }) invalid(mapOf("email" to "The email has already been taken."))
            obj("available" to true)
        }
        r.add("POST", "api/user/forgot_password") { req ->
            val email = req.field("email") ?: invalid(mapOf("email" to "The email field is required."))
            val user = req.data.users.firstOrNull { it.str("email").equals(email, true) }
                ?: invalid(mapOf("email" to "We can't find a user with that e-mail address."))
            req.data.mails += "reset:" + user.str("email")
            obj("message" to "We have e-mailed your password reset link!")
        }
        r.add("POST", "api/user/resend_confirmation") { req ->
            val user = req.user()
            req.data.mails += "confirmation:" + user.str("email")
            obj("message" to "Confirmation sent.")
        }
        r.add("GET", "api/user/profile") { req -> req.data.userOut(req.user(), self = true) }
        r.add("POST", "api/user") { updateUser(it) }
        r.add("GET", "api/brands") { req -> obj("brands" to arr(req.data.brands.sortedBy { it.long("priority") })) }
        r.add("POST", "api/user/devices") { req ->
            val user = req.user()
            val token = req.field("token") ?: invalid(mapOf("token" to "The token field is required."))
            req.data.devices.removeIf { it.str("device_id") == req.field("device_id") || it.str("token") == token }
            val device = obj("user_id" to user.long("id"), "os" to (req.field("os") ?: "android"), "token" to token,
                "device_id" to req.field("device_id"), "app_version" to req.field("app_version"))
            req.data.devices += device
            device
        }
        r.add("GET", "api/keys") { req ->
            val user = req.userId?.let { req.data.user(it) }
            obj("keys" to obj("algolia_app_id" to req.data.algoliaAppId, "algolia_key_general" to req.data.algoliaKeyGeneral,
                "algolia_key_private_routes" to (user?.str("algolia_key_private_routes") ?: ""),
                "algolia_key_articles" to req.data.algoliaKeyArticles))
        }
    }

    private fun registerUser(req: Req): JsonObject {
        val d = req.data
        val errors = linkedMapOf<String, String>()
        val username = req.field("username")
        val email = req.field("email")
        val password = req.json.str("password").orEmpty()
        when {
            username == null -> errors["username"] = "The username field is required."
            !USERNAME.matches(username) -> errors["username"] = "The username format is invalid."
            d.users.any { it.str("username").equals(username, true) } -> errors["username"] = "The username has already been taken."
        }
        when {
            email == null -> errors["email"] = "The email field is required."
            !EMAIL.matches(email) -> errors["email"] = "The email must be a valid email address."
            d.users.any { it.str("email").equals(email, true) } -> errors["email"] = "The email has already been taken."
        }
        if (req.field("firstname") == null) errors["firstname"] = "The firstname field is required."
        if (req.field("lastname") == null) errors["lastname"] = "The lastname field is required."
        if (password.length < 6) errors["password"] = "The password must be at least 6 characters."
        else if (password != req.json.str("password_confirmation")) errors["password"] = "The password confirmation does not match."
        val language = req.field("language") ?: "en"
        if (language !in LANGS) errors["language"] = "The selected language is invalid."
        if (errors.isNotEmpty()) invalid(errors)
        val id = d.nextId()
        val user = obj("id" to id, "contact_id" to id, "email" to email, "password" to password, "gender" to 0,
            "brand_id" to req.field("brand_id")?.toLongOrNull(), "model" to req.field("model"), "username" to username,
            "firstname" to req.field("firstname"), "lastname" to req.field("lastname"), "vehicle_type" to req.field("vehicle_type"),
            "language" to language, "newsletter" to (req.field("newsletter") == "1"), "do_not_track" to (req.field("do_not_track") == "1"),
            "hide_last_name" to false, "article_digest_interval" to "weekly", "created_at" to isoDate(), "last_activity" to isoDate(),
            "algolia_key_private_routes" to "private-routes-$id-${d.newToken().take(8)}", "algolia_key_articles" to d.algoliaKeyArticles,
            "newsletter_confirmation_pending" to (req.field("newsletter") == "1"), "email_confirmation_pending" to true,
            "confirmed" to false, "hash" to d.newToken())
        d.users += user
        d.mails += "confirmation:$email"
        return d.userOut(user, self = true)
    }

    /** POST api/user: vehicle ({brand_id, model}), profile fields or password, whichever the body holds. */
    private fun updateUser(req: Req): JsonObject {
        val user = req.user()
        val body = req.json
        val errors = linkedMapOf<String, String>()
        body.str("email")?.let { email ->
            if (!EMAIL.matches(email)) errors["email"] = "The email must be a valid email address."
            else if (req.data.users.any { it !== user && it.str("email").equals(email, true) }) errors["email"] = "The email has already been taken."
        }
        body.str("language")?.let { if (it !in LANGS) errors["language"] = "The selected language is invalid." }
        listOf("firstname", "lastname").forEach { if (body.has(it) && body.str(it).isNullOrBlank()) errors[it] = "The $it field is required." }
        body.str("password")?.let {
            if (it.length < 6) errors["password"] = "The password must be at least 6 characters."
            else if (it != body.str("password_confirmation")) errors["password"] = "The password confirmation does not match."
        }
        if (body.has("brand_id") && req.data.brands.none { it.long("id") == body.long("brand_id") }) errors["brand_id"] = "The selected brand id is invalid."
        if (errors.isNotEmpty()) invalid(errors)
        for (key in listOf("brand_id", "model", "firstname", "lastname", "language", "newsletter", "article_digest_interval", "hide_last_name", "password")) {
            if (body.has(key)) user.add(key, body.get(key))
        }
        body.str("email")?.let {
            if (!it.equals(user.str("email"), true)) { user.addProperty("email_confirmation_pending", true); req.data.mails += "confirmation:$it" }
            user.addProperty("email", it)
        }
        return req.data.userOut(user, self = true)
    }
}

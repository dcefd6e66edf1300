// Stand-in for the app's backend: the server itself (start, stop, main) and its static pages.
package standin.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * The REST backend and the Algolia search service in one loopback server. All four API bases of
 * the app live under the root: <base>api/, <base>api/oauth/, <base>oauth/ and <base> itself.
 */
class StandInServer(val data: Data = Data.fromResource()) {
    private var http: HttpServer? = null
    private val router = Router()
    var baseUrl = "http://127.0.0.1/"
        private set
    /** Live route events (Pusher's WebSocket protocol) on a port of their own, named by [socketUrl]. */
    val pusher = PusherServer()
    var socketUrl = "ws://127.0.0.1/"
        private set

    init {
        Auth.register(router)
        Places.register(router)
        Routes.register(router)
        Articles.register(router)
        Cards.register(router)
        Search.register(router)
        GeoPlaces.register(router)
        router.add("GET", "apps/android/articles.css") { Raw("text/css", CSS.toByteArray()) }
        router.add("GET", "routes/{id}/staticmap") { staticMap(it) }
        router.add("GET", "{lang}/campings/{id}/reservation-request/webview") { webView(it, "reservation-request") }
        router.add("GET", "{username}/reservation-requests/webview") { webView(it, "my-reservation-requests") }
    }

    /** Binds 127.0.0.1 on the port (0 = any free one) and returns the bound port. */
    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { handle(it) }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        http = server
        baseUrl = "http://127.0.0.1:${server.address.port}/"
        socketUrl = "ws://127.0.0.1:${pusher.begin()}/"
        return server.address.port
    }

    fun stop() {
        http?.stop(0)
        http = null
        pusher.stop(1000)
    }

    private fun handle(ex: HttpExchange) {
        val reply: Raw = try {
            val req = Req(ex, this, ex.requestBody.readBytes())
            synchronized(data) { render(router.dispatch(req)) }
        } catch (e: HttpError) {
            Raw("application/json", gson.toJson(e.body).toByteArray(), e.status)
        } catch (e: Exception) {
            e.printStackTrace()
            Raw("application/json", gson.toJson(obj("message" to e.toString())).toByteArray(), 500)
        }
        ex.responseHeaders.add("Content-Type", reply.contentType)
        ex.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
    }

    /** Replies with JSON unless the handler gave a Raw. */
    private fun render(result: Any?): Raw = when (result) {
        is Raw -> result
        else -> Raw("application/json", jsonText(result ?: obj()).toByteArray())
    }

    /** [value] as JSON text; "{base}" in stored URLs becomes this server's root. */
    fun jsonText(value: Any): String = gson.toJson(toJson(value)).replace("{base}", baseUrl)

    /** The static map of a route card: a small PNG in the size asked for (w, h). */
    private fun staticMap(req: Req): Raw {
        val route = data.routes.firstOrNull { it.long("id") == req.id() } ?: fail(404, "Not found")
        val w = (req.query["w"]?.toIntOrNull() ?: 549).coerceIn(1, 1200)
        val h = (req.query["h"]?.toIntOrNull() ?: 250).coerceIn(1, 1200)
        return Raw("image/png", png(w, h, if (route.str("privacy") == "private") 0x9E9E9E else 0x4CAF50))
    }

    private fun webView(req: Req, scope: String): Raw {
        val token = req.query["personal_access_token"]
        val userId = data.personalTokens[token] ?: return Raw("text/html", "<html><body>Unauthorized</body></html>".toByteArray(), 401)
        val user = data.user(userId)!!
        val title = if (scope == "reservation-request") "Reservation request for camping ${req.p("id")}" else "Reservation requests of ${req.p("username")}"
        return Raw("text/html", "<html><body><h1>$title</h1><p>${user.str("email")}</p></body></html>".toByteArray())
    }

    companion object {
        const val CSS = "body{font-family:sans-serif;margin:16px;color:#212121}img{max-width:100%}h1,h2{color:#00695C}a{color:#00897B}\n"

        fun png(w: Int, h: Int, rgb: Int): ByteArray {
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until w) for (y in 0 until h) image.setRGB(x, y, rgb)
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer()
            val port = server.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
            println("Stand-in server at http://127.0.0.1:$port/ (run the app with -Dfot.server=http://127.0.0.1:$port/ -Dfot.socket=${server.socketUrl})")
        }
    }
}

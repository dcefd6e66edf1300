// Stand-in for the app's backend: the Pusher-protocol WebSocket service that tells open route screens of changes.
package standin.server

import com.google.gson.JsonParser
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * The part of Pusher's WebSocket protocol (version 5) the app's client speaks, at ws://127.0.0.1:<port>/app/<key>:
 * pusher:connection_established on open, pusher:subscribe / pusher:unsubscribe, pusher:ping, and events that
 * [trigger] sends to a channel's subscribers. Each connection keeps the set of its channels as its attachment.
 */
class PusherServer : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
    private val started = CountDownLatch(1)
    private val sockets = AtomicLong()

    /** Binds a free loopback port and returns it. */
    fun begin(): Int {
        isReuseAddr = true
        start()
        started.await(10, TimeUnit.SECONDS)
        return port
    }

    override fun onStart() = started.countDown()

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        conn.setAttachment(ConcurrentHashMap.newKeySet<String>())
        val established = obj("socket_id" to "${sockets.incrementAndGet()}.${conn.remoteSocketAddress.port}", "activity_timeout" to 120)
        conn.send(message("pusher:connection_established", null, gson.toJson(established)))
    }

    override fun onMessage(conn: WebSocket, text: String) {
        val msg = try { JsonParser().parse(text).asJsonObject } catch (e: Exception) { return }
        // The data of a client event is an object or a JSON text holding one.
        val data = msg.get("data")?.let { if (it.isJsonPrimitive) JsonParser().parse(it.asString) else it }?.takeIf { it.isJsonObject }?.asJsonObject
        val channels = conn.getAttachment<MutableSet<String>>()
        when (msg.str("event")) {
            "pusher:ping" -> conn.send(message("pusher:pong", null, "{}"))
            "pusher:subscribe" -> data?.str("channel")?.let {
                channels.add(it)
                conn.send(message("pusher_internal:subscription_succeeded", it, "{}"))
            }
            "pusher:unsubscribe" -> data?.str("channel")?.let { channels.remove(it) }
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}

    override fun onError(conn: WebSocket?, ex: Exception) {
        if (conn == null) started.countDown() // the server itself failed: begin() stops waiting
    }

    /** Sends [event] with [data] (a JSON text) to every connection subscribed to [channel]. */
    fun trigger(channel: String, event: String, data: String) {
        val text = message(event, channel, data)
        connections.filter { it.isOpen && it.getAttachment<MutableSet<String>?>()?.contains(channel) == true }.forEach { it.send(text) }
    }

    private fun message(event: String, channel: String?, data: String) =
        gson.toJson(obj("event" to event, "data" to data).apply { channel?.let { addProperty("channel", it) } })
}

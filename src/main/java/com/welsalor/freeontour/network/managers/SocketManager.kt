package com.welsalor.freeontour.network.managers

import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.welsalor.freeontour.di.getSocketEndpoint
import java.net.URI

/**
 * Holds the Pusher client for live route updates; it connects to the server the app's setting
 * names, without TLS when that server is plain http or ws.
 */
class SocketManager {
    val pusher: Pusher by lazy {
        val server = URI(getSocketEndpoint())
        val options = PusherOptions()
            .setHost(server.host)
            .setUseTLS(server.scheme == "https" || server.scheme == "wss")
        if (server.port > 0) options.setWsPort(server.port).setWssPort(server.port)
        Pusher("YOUR_PUSHER_APP_KEY", options)
    }
}

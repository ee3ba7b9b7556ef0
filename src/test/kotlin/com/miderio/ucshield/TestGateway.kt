package com.miderio.ucshield

import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/**
 * The one HTTP server of a test JVM on 127.0.0.1, reached through ucshield.gateway (set by
 * TestUcApplication before the app starts). SyncRepository builds its ApiService instances once,
 * so every test talks to this address; a test sets [handler] to answer in its own way and clears
 * it afterwards.
 */
object TestGateway {
    @Volatile
    var handler: HttpHandler? = null

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val h = handler
            if (h != null) h.handle(ex) else ex.sendResponseHeaders(503, -1).also { ex.close() }
        }
        executor = Executors.newCachedThreadPool()
        start()
    }

    val url = "http://127.0.0.1:${server.address.port}/"

    init {
        System.setProperty("ucshield.gateway", url)
    }
}

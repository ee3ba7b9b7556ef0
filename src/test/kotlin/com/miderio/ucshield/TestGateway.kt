package com.miderio.ucshield

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.miderio.ucshield.backend.BackendStandIn
import com.miderio.ucshield.data.SyncRepository
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * The one HTTP server of a test JVM on 127.0.0.1, reached through ucshield.gateway (set by
 * TestUcApplication before the app starts). SyncRepository builds its ApiService instances once,
 * so every test talks to this address. The backend stand-in ([backend], admin [ADMIN_ID]) answers
 * unless a test sets [handler] to answer in its own way; that test clears it afterwards.
 * Its state lives as long as the JVM: tests sign in as fresh users ([newUserId], [signIn]).
 */
object TestGateway {
    const val ADMIN_ID = 777_000_001L

    @Volatile
    var handler: HttpHandler? = null

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port = server.address.port
    val backend = BackendStandIn(port, setOf(ADMIN_ID))
    val url = backend.base

    init {
        server.createContext("/") { ex -> (handler ?: backend).handle(ex) }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        System.setProperty("ucshield.gateway", url)
    }

    private val gson = Gson()
    private val ids = AtomicLong(100_000)

    fun newUserId(): Long = ids.incrementAndGet()

    /** A call to the stand-in from outside the app (the bot, another device); the JSON answer, also for 4xx. */
    fun call(method: String, path: String, body: Any? = null, token: String? = null, deviceId: String? = null): JsonObject {
        val c = URL(url + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        deviceId?.let { c.setRequestProperty("X-Device-Id", it) }
        if (method == "POST") {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(gson.toJson(body ?: emptyMap<String, Any>()).toByteArray()) }
        }
        val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
        return JsonParser.parseString(stream.bufferedReader().readText()).asJsonObject
    }

    /** The Telegram user [userId] confirms sign-in session [state] in the bot. */
    fun botStart(state: String, userId: Long, username: String? = null): JsonObject =
        call("POST", "bot/start?state=$state&user_id=$userId" + (username?.let { "&username=$it" } ?: ""))

    /** The Telegram user [userId] asks the bot for a 6-digit sign-in code. */
    fun botCode(userId: Long, username: String? = null): String =
        call("POST", "bot/code?user_id=$userId" + (username?.let { "&username=$it" } ?: ""))["code"].asString

    /** A token of the admin [ADMIN_ID] for [call]s from outside the app (an admin console). */
    val adminToken: String by lazy {
        call("POST", "api/uc/auth/verify_code", mapOf("code" to botCode(ADMIN_ID), "device_id" to "admin-console"))["token"].asString
    }

    /** An admin's action on a user (add_days, add_balance, send_msg…) from outside the app. */
    fun adminAction(userId: Long, action: String, value: Any? = null): JsonObject =
        call("POST", "api/uc/admin/user_action", mapOf("target_user_id" to userId, "action" to action, "value" to value), adminToken)

    /** Signs the app in (SyncRepository.verifyCode, which also syncs) as [userId]; returns it. */
    fun signIn(userId: Long = newUserId(), username: String? = null): Long {
        runBlocking { SyncRepository.verifyCode(botCode(userId, username)).getOrThrow() }
        return userId
    }
}

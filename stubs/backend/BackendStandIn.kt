/*
 * Stand-in for the app's backend server (the UC SHIELD API under api/uc/ that data/ApiService.kt
 * calls), which can't be had. It also stands in for billing and for the Telegram bot's sign-in:
 * card payments get a payment page on this server that stays pending forever, so only a balance
 * payment (from a balance an admin raised) extends a subscription; POST bot/start and bot/code
 * stand for what the user does in the bot. Written from the app's callers, state in memory, on
 * 127.0.0.1 only. Not part of the app: a test source root, started in-process by the tests
 * (TestGateway) or alone from main() (see the README).
 */
package com.miderio.ucshield.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPairGenerator
import java.time.LocalDateTime
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

/**
 * Serves every HTTP path from one handler: each request is read into an Rq (query and form fields,
 * with a lazily parsed JSON body), then routed under a lock on the instance, first by path prefix
 * for pages and files, then by "METHOD path" with the api/uc/ prefix removed. Helpers throw Fail
 * to end a request early with a prepared reply, and most errors still carry HTTP 200 with status
 * "error". Sign-in state is kept in maps. auth/init makes a state that bot/start confirms with a
 * fresh token, and auth/poll hands that token out once before dropping the state. As the other
 * route, bot/code issues a six-digit code good for 600 seconds, which auth/verify_code consumes.
 * Admin paths first check the bearer token and the admins set, then dispatch on the rest of the
 * path.
 */
class BackendStandIn(val port: Int, private val admins: Set<Long>) : HttpHandler {
    val base = "http://127.0.0.1:$port/"
    @Volatile var latestVersion: String = System.getProperty("stub.latest_version") ?: "1.6.2"
    val maxDevices = 5

    private class Reply(val code: Int, val bytes: ByteArray, val type: String)
    private class Fail(val reply: Reply) : Exception()
    private class Device(val id: String, var name: String?, var ip: String?, val createdAt: Long) { var lastSync = createdAt }
    private class Msg(val sender: String, val text: String, val imageUrl: String?) { val time = LocalDateTime.now().withNano(0).toString() }
    private class Ticket(val id: Long, val owner: Long) {
        var status = "open"; val messages = mutableListOf<Msg>(); var adminUnread = 0; var userUnread = 0
    }
    private class Pending(val refId: Long?) { var userId: Long? = null; var token: String? = null }
    private class Payment(val userId: Long, val days: Int, val price: Double, val method: String)
    private class Tariff(val days: Int, val label: String, val price: Double, val oldPrice: Double, val discount: String)
    private class Server(val id: String, val name: String, val host: String, val sshPort: Int, val awgPort: Int,
                         var description: String, val country: String?) { var active = true; val keys = keyPair() }
    private class User(val id: Long, val index: Int) {
        var username: String? = null; var firstName: String? = null
        var balance = 0.0; var subEnd = 0L; var isTrial = false; var testGranted = false; var banned = false
        var autoRenew = true; var autoRenewDays = 30; var refCount = 0
        var routing: JsonObject? = null
        val devices = LinkedHashMap<String, Device>()
        val createdAt = LocalDateTime.now().withNano(0).toString()
        val keys = keyPair()
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val users = LinkedHashMap<Long, User>()
    private val tokens = HashMap<String, Long>()
    private val states = HashMap<String, Pending>()
    private val codes = HashMap<String, Pair<Long, Long>>()       // code -> user id, valid until (epoch s)
    private val deviceOwner = HashMap<String, Long>()             // device id -> user last signed in on it
    private val guests = HashMap<String, Long>()                  // device id -> chat owner id of a guest
    private val tickets = mutableListOf<Ticket>()
    private val payments = mutableListOf<Payment>()
    private val uploads = HashMap<String, ByteArray>()
    private val supportLogs = mutableListOf<JsonObject>()
    private val ruServices = LinkedHashSet<String>()
    private var tempPeers = 0
    private val tariffs = listOf(
        Tariff(30, "1 месяц (30 дней)", 60.0, 120.0, "-50%"), Tariff(60, "2 месяца (60 дней)", 110.0, 220.0, "-8%"),
        Tariff(90, "3 месяца (90 дней)", 150.0, 300.0, "-17%"),
        Tariff(180, "6 месяцев (180 дней)", 280.0, 560.0, "-22%"), Tariff(360, "12 месяцев (360 дней)", 500.0, 1000.0, "-30% • ХИТ"),
    )
    private val servers = mutableListOf(
        Server("nl-1", "🇳🇱 Нидерланды", "127.0.0.1", port, port, "Амстердам", "NL"),
        Server("de-1", "🇩🇪 Германия", "127.0.0.1", port, port, "Франкфурт", "DE"),
    )
    private var nextServer = 1

    override fun handle(ex: HttpExchange) {
        val reply = try {
            val rq = Rq(ex)
            synchronized(this) { route(rq) }
        } catch (f: Fail) {
            f.reply
        } catch (e: Exception) {
            json(500, mapOf("status" to "error", "error" to e.toString()))
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        if (reply.bytes.isNotEmpty()) ex.responseBody.write(reply.bytes)
        ex.close()
    }

    private class Rq(ex: HttpExchange) {
        val method: String = ex.requestMethod
        val path = ex.requestURI.path.removePrefix("/")
        val headers = ex.requestHeaders
        val ip: String? = ex.remoteAddress?.address?.hostAddress
        val body: ByteArray = ex.requestBody.readBytes()
        val type = headers.getFirst("Content-Type").orEmpty()
        val params: Map<String, String> = form(ex.requestURI.rawQuery) +
            (if (type.startsWith("application/x-www-form-urlencoded")) form(String(body)) else emptyMap())
        val json: JsonObject by lazy {
            if (type.startsWith("application/json") && body.isNotEmpty()) JsonParser.parseString(String(body)).asJsonObject else JsonObject()
        }
        fun str(key: String): String? = params[key] ?: json.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        fun long(key: String): Long? = str(key)?.toDoubleOrNull()?.toLong()

        private fun form(s: String?) = s.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
    }

    private fun json(code: Int, body: Any?) = Reply(code, gson.toJson(body).toByteArray(), "application/json; charset=utf-8")
    private fun ok(vararg pairs: Pair<String, Any?>) = json(200, mapOf("status" to "ok") + pairs)
    private fun err(text: String, code: Int = 200) = json(code, mapOf("status" to "error", "error" to text, "message" to text))
    private fun page(title: String, html: String = "") = Reply(200,
        "<!doctype html><meta charset=utf-8><title>$title</title><h2>$title</h2>$html".toByteArray(), "text/html; charset=utf-8")

    private fun route(rq: Rq): Reply {
        val p = rq.path
        when {
            p.startsWith("uploads/") -> return uploads[p.removePrefix("uploads/")]?.let { Reply(200, it, imageType(p)) } ?: err("Нет файла", 404)
            p.startsWith("downloads/") && p.endsWith(".apk") -> return Reply(200, apk(), "application/vnd.android.package-archive")
            p.startsWith("pay/") -> return payments.getOrNull((p.removePrefix("pay/").toIntOrNull() ?: 0) - 1)?.let {
                page("Платёж №${p.removePrefix("pay/")} ожидает оплаты",
                    "<p>${it.price} ₽ за ${it.days} дней. Заглушка платёжной системы: платёж не подтверждается.</p>")
            } ?: err("Нет платежа", 404)
            p == "bot" -> return botPage(rq.str("start").orEmpty())
            p.startsWith("pages/") -> return page("UC SHIELD: ${p.removePrefix("pages/")}", "<p>Страница заглушки сервера.</p>")
        }
        return when ("${rq.method} ${p.removePrefix("api/uc/")}") {
            "POST bot/start" -> botStart(rq)
            "POST bot/code" -> {
                val u = user(rq.long("user_id") ?: return err("Нет user_id"), rq.str("username"), rq.str("first_name"))
                val code = generateSequence { "%06d".format(Random.nextInt(1_000_000)) }.first { it !in codes }
                codes[code] = u.id to now() + 600
                ok("code" to code, "user_id" to u.id)
            }
            "POST auth/init" -> {
                val state = UUID.randomUUID().toString().replace("-", "")
                states[state] = Pending(rq.long("ref_id"))
                ok("state" to state, "tg_url" to "${base}bot?start=$state")
            }
            "GET auth/poll" -> {
                val st = rq.str("state")?.let { states[it] } ?: return json(200, mapOf("status" to "expired"))
                if (st.token == null) json(200, mapOf("status" to "pending"))
                else json(200, mapOf("status" to "confirmed", "token" to st.token, "user_id" to st.userId)).also { states.remove(rq.str("state")) }
            }
            "POST auth/verify_code" -> {
                val code = rq.str("code") ?: rq.str("verification_code")
                val uid = code?.let { codes.remove(it) }?.takeIf { it.second >= now() }?.first ?: return err("Код не найден или уже использован")
                val u = users.getValue(uid)
                rq.str("device_id")?.let { deviceOwner[it] = uid }
                ok("token" to newToken(uid), "user_id" to uid, "has_subscription" to (u.subEnd > now()), "subscription_end" to u.subEnd)
            }
            "POST auth/restore" -> {
                val uid = rq.str("device_id")?.let { deviceOwner[it] }
                if (uid == null) ok("restored" to false, "message" to "Сессия для этого устройства не найдена")
                else ok("restored" to true, "token" to newToken(uid), "user_id" to uid, "message" to "Сессия восстановлена")
            }
            "POST auth/temp_vpn" -> {
                if (rq.str("device_id").isNullOrBlank()) return err("Нет device_id")
                val s = servers.firstOrNull { it.active } ?: return err("Нет доступных серверов")
                ok("wg_config" to config(keyPair().first, "10.9.${tempPeers / 250}.${tempPeers++ % 250 + 2}", s),
                    "expires_in" to 120, "server_name" to s.name)
            }
            "GET version" -> ok(*versionInfo())
            "GET sync" -> sync(rq)
            "POST devices/remove" -> {
                val u = authed(rq)
                val id = rq.str("device_id")
                if (id == null || u.devices.remove(id) == null) return err("Устройство не найдено")
                if (deviceOwner[id] == u.id) deviceOwner.remove(id)
                ok("message" to "Устройство отвязано", "device_id" to id)
            }
            "POST routing_config" -> { authed(rq).routing = rq.json; ok() }
            "POST trial" -> {
                val u = authed(rq)
                if (u.testGranted) return err("Пробный период уже был использован")
                u.testGranted = true; u.isTrial = true; u.subEnd = maxOf(now(), u.subEnd) + 7 * DAY
                ok("message" to "Пробный период на 7 дней активирован")
            }
            "POST pay" -> pay(authed(rq), rq)
            "POST autorenew" -> {
                val u = authed(rq)
                u.autoRenew = rq.json.get("enabled")?.asBoolean ?: return err("Нет флага enabled")
                ok("auto_renew" to u.autoRenew)
            }
            "GET support/history" -> {
                val t = ticketOf(chatOwner(rq))?.also { it.userUnread = 0 }
                ok("ticket_id" to t?.id, "ticket_status" to t?.status, "messages" to (t?.messages ?: emptyList<Msg>()).map(::msgJson))
            }
            "POST support/send" -> {
                val text = rq.str("message").orEmpty(); val image = rq.str("image_url")
                if (text.isBlank() && image.isNullOrBlank()) return err("Пустое сообщение")
                val owner = chatOwner(rq)
                val t = ticketOf(owner)?.takeIf { it.status == "open" } ?: Ticket(tickets.size + 1L, owner).also { tickets += it }
                t.messages += Msg("user", text, image); t.adminUnread++
                ok("ticket_id" to t.id)
            }
            "POST support/upload" -> upload(rq)
            "POST support-log" -> { supportLogs += rq.json; ok("message" to "Лог получен") }
            "POST report-ru-service" -> {
                val item = rq.str("item")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return err("Пустой элемент")
                val inserted = ruServices.add("${rq.str("type") ?: "site"}:$item")
                ok("message" to if (inserted) "Добавлено" else "Уже известно", "inserted" to inserted)
            }
            else -> if (p.startsWith("api/uc/admin/")) { admin(rq); admin(rq, p.removePrefix("api/uc/admin/")) } else err("Нет такого пути", 404)
        }
    }

    // ─── Sign-in (the bot's part) ───
    private fun botStart(rq: Rq): Reply {
        val st = rq.str("state")?.let { states[it] }?.takeIf { it.token == null } ?: return err("Неизвестная или уже подтверждённая сессия входа")
        val uid = rq.long("user_id") ?: return err("Нет user_id")
        val isNew = uid !in users
        val u = user(uid, rq.str("username"), rq.str("first_name"))
        val ref = st.refId?.let { users[it] }
        if (isNew && ref != null && ref.id != uid) ref.refCount++
        st.userId = u.id; st.token = newToken(u.id)
        return ok("user_id" to u.id, "message" to "Вход подтверждён")
    }

    private fun botPage(start: String): Reply = if (start.isEmpty() || start.startsWith("ref_")) page("Бот UC SHIELD (заглушка)",
        "<p>${if (start.isEmpty()) "" else "Приглашение: $start. "}Код для входа в приложение:</p>" +
            "<form method=post action=bot/code>Telegram id <input name=user_id> <button>Получить код</button></form>")
    else page("Бот UC SHIELD (заглушка): вход в приложение",
        "<form method=post action=bot/start><input type=hidden name=state value=$start>" +
            "Telegram id <input name=user_id> имя <input name=username> <button>/start</button></form>")

    private fun user(id: Long, username: String?, firstName: String?) = users.getOrPut(id) { User(id, users.size) }.apply {
        if (username != null) this.username = username.removePrefix("@")
        if (firstName != null) this.firstName = firstName
        if (this.firstName == null) this.firstName = username ?: "User $id"
    }

    private fun newToken(uid: Long) = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = uid }

    private fun authed(rq: Rq): User {
        val token = rq.headers.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val u = token?.let { tokens[it] }?.let { users[it] } ?: throw Fail(err("Не авторизован", 401))
        if (u.banned) throw Fail(err("Аккаунт заблокирован"))
        return u
    }

    private fun admin(rq: Rq): User = authed(rq).also { if (it.id !in admins) throw Fail(err("Нет доступа", 403)) }

    // ─── Profile ───
    private fun sync(rq: Rq): Reply {
        val u = authed(rq)
        val did = rq.headers.getFirst("X-Device-Id")
        if (did != null) {
            val d = u.devices[did] ?: run {
                if (u.devices.size >= maxDevices) return json(403, mapOf("status" to "error", "error_code" to "DEVICE_LIMIT_REACHED",
                    "message" to "Достигнут лимит устройств (${u.devices.size} из $maxDevices)",
                    "devices" to u.devices.values.map { deviceJson(it, null) }, "max_devices" to maxDevices))
                Device(did, null, null, now()).also { u.devices[did] = it }
            }
            d.lastSync = now(); d.ip = rq.ip
            rq.headers.getFirst("X-Device-Name")?.let { d.name = it }
            deviceOwner[did] = u.id
        }
        val active = u.subEnd > now()
        val renew = tariffs.firstOrNull { it.days == u.autoRenewDays } ?: tariffs.first()
        return ok("user_id" to u.id, "username" to u.username, "first_name" to u.firstName, "balance" to u.balance,
            "is_admin" to (u.id in admins), "test_granted" to u.testGranted, "subscription_active" to active,
            "is_trial" to (active && u.isTrial), "subscription_end" to u.subEnd, "days_left" to daysLeft(u),
            "bot_url" to "${base}bot", "donate_url" to "${base}pages/donate", "channel_url" to "${base}pages/channel",
            "support_url" to "${base}pages/support", "terms_url" to "${base}pages/terms", "privacy_url" to "${base}pages/privacy",
            *versionInfo(), "ref_link" to "${base}bot?start=ref_${u.id}", "ref_count" to u.refCount, "ref_balance" to 0.0,
            "excluded_apps_count" to (u.routing?.getAsJsonArray("excluded_apps")?.size() ?: 0), "promo_text" to "Скидки на длинные тарифы",
            // Configs go only to users with an active subscription (or trial): the peer exists only for them.
            "servers" to servers.filter { it.active }.map { s ->
                val cfg = if (active) config(u.keys.first, "10.8.${u.index / 250}.${u.index % 250 + 2}", s) else ""
                mapOf("id" to s.id, "name" to s.name, "config_split_on" to cfg, "config_split_off" to cfg, "target_host" to "127.0.0.1",
                    "target_port" to port, "ssh_port" to port, "country_code" to s.country)
            },
            "tariffs" to tariffs.map { mapOf("days" to it.days, "label" to it.label, "price" to it.price, "old_price" to it.oldPrice, "discount" to it.discount) },
            "auto_renew" to u.autoRenew, "auto_renew_days" to renew.days, "auto_renew_months" to renew.days / 30,
            "auto_renew_price" to renew.price, "auto_renew_label" to renew.label, "custom_routing" to u.routing,
            "devices" to u.devices.values.map { deviceJson(it, did) }, "max_devices" to maxDevices,
            "unread_support_count" to (ticketOf(u.id)?.userUnread ?: 0),
            "admin_unread_tickets_count" to if (u.id in admins) tickets.count { it.adminUnread > 0 } else 0)
    }

    private fun deviceJson(d: Device, current: String?) = mapOf("device_id" to d.id, "device_name" to d.name, "ip_address" to d.ip,
        "platform" to "android_app", "last_sync_at" to d.lastSync, "created_at" to d.createdAt, "is_current" to (d.id == current))

    private fun versionInfo(): Array<Pair<String, Any?>> = arrayOf("app_version" to latestVersion, "latest_app_version" to latestVersion,
        "app_version_code" to latestVersion.split(".").fold(0) { acc, s -> acc * 100 + (s.toIntOrNull() ?: 0) },
        "apk_url" to "${base}downloads/UC_SHIELD_v$latestVersion.apk", "release_date" to "2025-01-15",
        "changelog" to mapOf("subtitle" to "Версия $latestVersion", "new" to listOf<String>(), "improved" to listOf("Стабильность соединения"), "fixed" to listOf<String>()))

    private fun config(privateKey: String, address: String, s: Server) = """
        |[Interface]
        |PrivateKey = $privateKey
        |Address = $address/32
        |DNS = 1.1.1.1, 1.0.0.1
        |Jc = 4
        |Jmin = 40
        |Jmax = 70
        |S1 = 0
        |S2 = 0
        |H1 = 1
        |H2 = 2
        |H3 = 3
        |H4 = 4
        |
        |[Peer]
        |PublicKey = ${s.keys.second}
        |AllowedIPs = 0.0.0.0/0, ::/0
        |Endpoint = 127.0.0.1:$port
        |PersistentKeepalive = 25
        |""".trimMargin()

    // ─── Billing ───
    private fun pay(u: User, rq: Rq): Reply {
        val t = tariffs.firstOrNull { it.days.toLong() == rq.long("days") } ?: return err("Неизвестный тариф")
        if (rq.str("method") == "balance") {
            if (u.balance < t.price) return err("Недостаточно средств на балансе: нужно ${t.price} ₽, на балансе ${u.balance} ₽")
            u.balance -= t.price; u.subEnd = maxOf(now(), u.subEnd) + t.days * DAY; u.isTrial = false
            return ok("message" to "Подписка продлена на ${t.days} дней", "paid_from_balance" to true, "price" to t.price, "payment_amount" to 0.0)
        }
        payments += Payment(u.id, t.days, t.price, rq.str("method") ?: "yoomoney")
        return ok("message" to "Счёт создан, ожидает оплаты", "paid_from_balance" to false,
            "payment_url" to "${base}pay/${payments.size}", "price" to t.price, "payment_amount" to t.price)
    }

    // ─── Support ───
    private fun chatOwner(rq: Rq): Long {
        if (rq.headers.getFirst("Authorization") != null) return authed(rq).id
        val did = rq.headers.getFirst("X-Device-Id") ?: rq.str("device_id") ?: throw Fail(err("Нет X-Device-Id"))
        return guests.getOrPut(did) { -(guests.size + 1L) }
    }

    private fun ticketOf(owner: Long) = tickets.lastOrNull { it.owner == owner }

    private fun msgJson(m: Msg) = mapOf("sender" to m.sender, "text" to m.text, "image_url" to m.imageUrl, "time" to m.time)

    private fun upload(rq: Rq): Reply {
        val (name, bytes) = if (rq.type.startsWith("multipart/")) {
            // Bytes kept 1:1 as ISO-8859-1 chars while the parts are cut at the boundary.
            val body = String(rq.body, Charsets.ISO_8859_1)
            val part = body.split("--" + rq.type.substringAfter("boundary=").trim('"'))
                .firstOrNull { it.substringBefore("\r\n\r\n").contains("name=\"file\"") } ?: return err("Нет части file")
            Regex("filename=\"([^\"]*)\"").find(part)?.groupValues?.get(1) to
                part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        } else {
            rq.str("filename") to (rq.str("image")?.let { Base64.getDecoder().decode(it) } ?: return err("Нет изображения"))
        }
        if (bytes.isEmpty()) return err("Пустой файл")
        val key = "${uploads.size + 1}/${(name ?: "image.jpg").replace(Regex("[^A-Za-z0-9._-]"), "_")}"
        uploads[key] = bytes
        return ok("image_url" to "${base}uploads/$key")
    }

    // ─── Admin ───
    private fun admin(rq: Rq, what: String): Reply { return when ("${rq.method} $what") {
        "GET overview" -> ok("total_users" to users.size, "active_subs" to users.values.count { it.subEnd > now() },
            "total_balance" to users.values.sumOf { it.balance }, "open_tickets" to tickets.count { it.status == "open" },
            "servers_status" to servers.map { mapOf("id" to it.id, "name" to it.name, "host" to it.host, "is_active" to it.active,
                "ping" to if (it.active) "online" else "offline", "active_peers" to peers(it)) },
            "recent_users" to users.values.reversed().take(10).map { mapOf("user_id" to it.id, "username" to it.username,
                "first_name" to it.firstName, "balance" to it.balance, "days_left" to daysLeft(it), "is_banned" to it.banned, "created_at" to it.createdAt) })
        "GET user" -> {
            val q = rq.str("query").orEmpty().trim().removePrefix("@")
            val u = q.toLongOrNull()?.let { users[it] } ?: users.values.firstOrNull { it.username.equals(q, ignoreCase = true) }
            if (u == null) err("Пользователь не найден") else ok("user" to card(u))
        }
        "POST user_action" -> userAction(rq)
        "GET servers" -> ok("servers" to servers.map { mapOf("id" to it.id, "name" to it.name, "host" to it.host, "ssh_port" to it.sshPort,
            "awg_port" to it.awgPort, "is_active" to it.active, "description" to it.description, "active_peers" to peers(it)) },
            "total" to servers.size, "active_count" to servers.count { it.active })
        "POST servers/add" -> {
            val host = rq.str("host")?.trim().orEmpty(); val name = rq.str("name")?.trim().orEmpty()
            if (host.isEmpty() || name.isEmpty()) err("Укажите адрес и имя сервера")
            else {
                // Deploying over SSH commands other machines: the server is only recorded.
                servers += Server("srv-${nextServer++}", name, host, rq.long("ssh_port")?.toInt() ?: 22,
                    rq.long("awg_port")?.toInt() ?: 41031, rq.str("description").orEmpty(), null)
                ok("message" to "Сервер $name добавлен", "is_active" to true)
            }
        }
        "POST servers/action" -> {
            val s = servers.firstOrNull { it.id == rq.str("server_id") }
            when {
                s == null -> err("Сервер не найден")
                rq.str("action") == "toggle" -> { s.active = !s.active; ok("message" to if (s.active) "Сервер включён" else "Сервер выключен", "is_active" to s.active) }
                rq.str("action") == "update_desc" -> { s.description = rq.str("description").orEmpty(); ok("message" to "Описание обновлено") }
                rq.str("action") == "delete" -> { servers.remove(s); ok("message" to "Сервер удалён") }
                else -> err("Неизвестное действие")
            }
        }
        "GET tickets" -> ok("tickets" to tickets.filter { it.messages.isNotEmpty() }.sortedByDescending { it.messages.last().time }.map {
            val u = users[it.owner]
            mapOf("id" to it.id, "user_id" to it.owner, "status" to it.status, "unread" to it.adminUnread, "last_msg" to it.messages.last().text,
                "time" to it.messages.last().time, "first_name" to (u?.firstName ?: "Гость"), "username" to u?.username)
        })
        "GET ticket_messages" -> {
            val owner = rq.long("target_user_id") ?: 0
            val t = ticketOf(owner)?.also { it.adminUnread = 0 }
            ok("target_user_id" to owner, "ticket_id" to t?.id, "ticket_status" to (t?.status ?: "closed"),
                "messages" to (t?.messages ?: emptyList<Msg>()).map(::msgJson))
        }
        "POST ticket_reply" -> {
            val owner = rq.long("target_user_id") ?: return err("Нет target_user_id")
            val text = rq.str("text").orEmpty()
            if (text.isBlank() && rq.str("image_url").isNullOrBlank()) return err("Пустой ответ")
            val t = tickets.firstOrNull { it.id == rq.long("ticket_id") && it.owner == owner } ?: ticketOf(owner)
                ?: Ticket(tickets.size + 1L, owner).also { tickets += it }
            t.status = "open"; t.messages += Msg("admin", text, rq.str("image_url")); t.userUnread++
            ok("message" to "Ответ отправлен")
        }
        "POST ticket_close" -> {
            val t = tickets.firstOrNull { it.id == rq.long("ticket_id") } ?: rq.long("target_user_id")?.let { ticketOf(it) }
            if (t == null) err("Тикет не найден") else { t.status = "closed"; ok("message" to "Тикет №${t.id} закрыт") }
        }
        else -> err("Нет такого пути", 404)
    } }

    private fun userAction(rq: Rq): Reply {
        val u = rq.long("target_user_id")?.let { users[it] } ?: return err("Пользователь не найден")
        val value: JsonElement? = rq.json.get("value")
        val n = value?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()
        fun num(): Double = n ?: throw Fail(err("Нужно число"))
        val message = when (rq.str("action")) {
            "add_days" -> { u.subEnd = maxOf(now(), u.subEnd) + (num() * DAY).toLong(); u.isTrial = false; "Добавлено дней: ${num().toLong()}" }
            "set_days" -> { u.subEnd = if (num() > 0) now() + (num() * DAY).toLong() else 0; u.isTrial = false; "Дней осталось: ${num().toLong()}" }
            "add_balance" -> { u.balance += num(); "Баланс: ${u.balance} ₽" }
            "set_balance" -> { u.balance = num(); "Баланс: ${u.balance} ₽" }
            "ban" -> { u.banned = true; "Пользователь заблокирован" }
            "unban" -> { u.banned = false; "Пользователь разблокирован" }
            "sync_peers" -> "Пиры синхронизированы на серверах: ${servers.count { it.active }}"
            "send_msg" -> {
                val text = value?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() } ?: return err("Пустое сообщение")
                val t = ticketOf(u.id) ?: Ticket(tickets.size + 1L, u.id).also { tickets += it }
                t.status = "open"; t.messages += Msg("admin", text, null); t.userUnread++
                "Сообщение отправлено"
            }
            else -> return err("Неизвестное действие")
        }
        return ok("message" to message, "user" to card(u))
    }

    private fun card(u: User) = mapOf("user_id" to u.id, "username" to u.username, "first_name" to u.firstName, "balance" to u.balance,
        "days_left" to daysLeft(u), "sub_end" to u.subEnd, "auto_renew" to u.autoRenew, "auto_renew_days" to u.autoRenewDays,
        "auto_renew_locked_price" to (tariffs.firstOrNull { it.days == u.autoRenewDays }?.price ?: 0.0), "is_banned" to u.banned,
        "ip_address" to u.devices.values.maxByOrNull { it.lastSync }?.ip, "pub_key" to u.keys.second)

    private fun peers(s: Server) = if (s.active) users.values.count { it.subEnd > now() } else 0

    private fun daysLeft(u: User) = if (u.subEnd > now()) (u.subEnd - now() + DAY - 1) / DAY else 0L

    private fun imageType(p: String) = when (p.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"; "gif" -> "image/gif"; "webp" -> "image/webp"; else -> "image/jpeg"
    }

    private fun apk(): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("stand-in.txt"))
            zip.write("UC SHIELD $latestVersion: a file made by the backend stand-in, not an app build\n".toByteArray())
            zip.closeEntry()
        }
    }.toByteArray()

    companion object {
        const val DAY = 86_400L
        fun now() = System.currentTimeMillis() / 1000

        /** A WireGuard key pair (private, public), base64. */
        private fun keyPair(): Pair<String, String> = KeyPairGenerator.getInstance("X25519").generateKeyPair().let {
            val b64 = Base64.getEncoder()
            b64.encodeToString(it.private.encoded.takeLast(32).toByteArray()) to b64.encodeToString(it.public.encoded.takeLast(32).toByteArray())
        }

        /** Binds 127.0.0.1:[port] (0 = a free one) and serves the stand-in there. */
        fun start(port: Int = 0, admins: Set<Long> = adminsFromProperty()): BackendStandIn {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            return BackendStandIn(server.address.port, admins).also {
                server.createContext("/", it)
                server.executor = Executors.newCachedThreadPool()
                server.start()
            }
        }

        fun adminsFromProperty(): Set<Long> =
            System.getProperty("stub.admins").orEmpty().split(",").mapNotNull { it.trim().toLongOrNull() }.toSet()
    }
}

/** Runs the stand-in alone: port from the first argument or stub.port (default 8090), admins from stub.admins. */
fun main(args: Array<String>) {
    val s = BackendStandIn.start(args.firstOrNull()?.toInt() ?: System.getProperty("stub.port")?.toInt() ?: 8090)
    println("Backend stand-in on ${s.base} (admins: ${BackendStandIn.adminsFromProperty()}); run the app with -Ducshield.gateway=${s.base} -Ducshield.probe=127.0.0.1:${s.port}")
}

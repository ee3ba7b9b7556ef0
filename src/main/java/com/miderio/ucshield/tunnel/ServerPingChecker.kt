/*
 * Measures reachability and latency of servers and publishes one result per server ID in a shared
 * StateFlow map. resolveTargetHostAndPort picks the host and port to probe. checkServerPing probes
 * TCP ports in a set order, falls back to InetAddress.isReachable, and stores its result in the
 * map. checkAllServers first marks each real server as checking, then probes them one after
 * another. getBestServer only reads the map, so it reflects whatever checks have already finished.
 */
package com.miderio.ucshield.tunnel

import com.miderio.ucshield.data.ServerItem
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ServerPingChecker {

    /**
     * ID of the pseudo entry; checkServerPing answers it with a fixed result, and checkAllServers
     * and getBestServer skip it.
     */
    const val AUTO_BEST_ID = "auto_best"

    val AUTO_BEST_SERVER = ServerItem(
        id = AUTO_BEST_ID,
        name = "⚡ Лучший сервер ⚡",
        "",
        ""
    )

    /**
     * Each update builds a new map with +, so StateFlow collectors see a changed value.
     */
    private val _pingResults = MutableStateFlow<Map<String, ServerPingResult>>(emptyMap())
    val pingResults: StateFlow<Map<String, ServerPingResult>> = _pingResults.asStateFlow()

    // Известные адреса серверов по ID
    private val TARGET_ENDPOINTS = mapOf(
        "nl-1" to Pair("203.0.113.1", 2222),
        "de-1" to Pair("203.0.113.2", 22),
        "srv-3" to Pair("203.0.113.3", 22),
        "srv-4" to Pair("203.0.113.4", 22),
        "srv-5" to Pair("203.0.113.5", 8081)
    )

    fun resolveTargetHostAndPort(server: ServerItem): Pair<String, Int> {
        // 1. Приоритет на явно заданные целевые хост и порт в конфигурации
        if (!server.targetHost.isNullOrBlank()) {
            // One fixed host always gets 8081; any other explicit host takes sshPort, then
            // targetPort, then 22.
            val defaultPort = if (server.targetHost == "203.0.113.5") 8081 else (server.sshPort ?: server.targetPort ?: 22)
            return Pair(server.targetHost, defaultPort)
        }

        // 2. Сопоставление по ID
        TARGET_ENDPOINTS[server.id]?.let { return it }

        // 3. Нечеткое сопоставление по имени страны
        val nameLower = server.name.lowercase()
        // Checks run in this order, and the first match wins. Country names match as substrings,
        // two-letter codes only as words of their own ("Finland" holds "nl", "Sweden" holds "de").
        fun hasCode(code: String) = Regex("\\b$code\\b").containsMatchIn(nameLower)
        if (nameLower.contains("нидерланд") || nameLower.contains("netherland") || hasCode("nl")) {
            return Pair("203.0.113.1", 2222)
        }
        if (nameLower.contains("герман") || nameLower.contains("germany") || hasCode("de")) {
            return Pair("203.0.113.2", 22)
        }
        if (nameLower.contains("швеци") || nameLower.contains("sweden") || hasCode("se")) {
            return Pair("203.0.113.3", 22)
        }
        if (nameLower.contains("сша") || nameLower.contains("usa") || hasCode("us")) {
            return Pair("203.0.113.4", 22)
        }
        if (nameLower.contains("финлянд") || nameLower.contains("finland") || hasCode("fi")) {
            return Pair("203.0.113.5", 8081)
        }

        // 4. Извлечение из Endpoint в конфиге
        val configs = listOf(server.configSplitOff, server.configSplitOn)
        for (cfg in configs) {
            val matchResult = Regex("""Endpoint\s*=\s*([^:\s]+):(\d+)""").find(cfg)
            if (matchResult != null) {
                val host = matchResult.groupValues[1].trim()
                // A port string too long for Int makes toIntOrNull return null, so 22 is used.
                val port = if (host == "203.0.113.5") 8081 else matchResult.groupValues[2].toIntOrNull() ?: 22
                return Pair(host, port)
            }
        }

        // 5. Стандартный адрес
        return Pair("203.0.113.2", 22)
    }

    /**
     * Runs on the IO dispatcher because socket connects and isReachable block.
     */
    suspend fun checkServerPing(server: ServerItem): ServerPingResult = withContext(Dispatchers.IO) {
        // The pseudo entry is never probed: it is always reported online at 35 ms.
        if (server.id == AUTO_BEST_ID) {
            val result = ServerPingResult(AUTO_BEST_ID, 35, true, false)
            _pingResults.value = _pingResults.value + (AUTO_BEST_ID to result)
            return@withContext result
        }

        val (targetHost, targetPort) = resolveTargetHostAndPort(server)
        
        // Порядок проверки портов: для остальных хостов первым идёт целевой порт
        val portsToTest = if (targetHost == "203.0.113.5") {
            listOf(8081, 443, 80, 2222, 22)
        } else {
            listOf(targetPort, 8081, 443, 80, 2222, 22).distinct()
        }

        var finalPingMs: Int? = null
        var isActuallyOnline = false

        // Stops at the first port that yields a counted sample, so the ports after it are never
        // tried.
        for (port in portsToTest) {
            val pingsForThisPort = mutableListOf<Int>()
            var portOpen = false
            
            // Тестируем порт 3 раза
            for (i in 0 until 3) {
                val start = System.currentTimeMillis()
                var connectedInThisAttempt = false
                
                try {
                    Socket().use { socket ->
                        socket.tcpNoDelay = true // Отключаем алгоритм Нагла
                        socket.connect(InetSocketAddress(targetHost, port), 2500)
                        connectedInThisAttempt = true
                    }
                } catch (e: Exception) {
                    val elapsed = (System.currentTimeMillis() - start).toInt()
                    // Ошибка за 10..2400 мс тоже считается ответом хоста
                    if (elapsed in 10..2400) {
                        connectedInThisAttempt = true
                    }
                }

                // Timed after the socket is closed, so each sample also includes the close.
                val elapsed = (System.currentTimeMillis() - start).toInt()
                
                // Первое измерение не учитываем
                if (connectedInThisAttempt && i > 0) {
                    pingsForThisPort.add(elapsed)
                }
            }

            if (pingsForThisPort.isNotEmpty()) {
                portOpen = true
                // The counted samples are averaged and the result is floored at 15; e.g. samples
                // 12 and 14 average 13, which is reported as 15.
                finalPingMs = pingsForThisPort.average().toInt().coerceAtLeast(15)
            }

            if (portOpen) {
                isActuallyOnline = true
                break
            }
        }

        // Если ни один из портов не ответил, пробуем InetAddress.isReachable
        if (!isActuallyOnline) {
            try {
                val addr = InetAddress.getByName(targetHost)
                val start = System.currentTimeMillis()
                // Waits up to 2000 ms; the measured time is floored at 20 ms.
                if (addr.isReachable(2000)) {
                    finalPingMs = (System.currentTimeMillis() - start).toInt().coerceAtLeast(20)
                    isActuallyOnline = true
                }
            } catch (e: Exception) {
                // Хост недоступен
            }
        }

        val result = ServerPingResult(
            serverId = server.id,
            pingMs = finalPingMs,
            isOnline = isActuallyOnline,
            isChecking = false
        )
        // Stored even when offline, with a null ping, which clears the isChecking flag set by
        // checkAllServers.
        _pingResults.value = _pingResults.value + (server.id to result)
        result
    }

    suspend fun checkAllServers(servers: List<ServerItem>) {
        withContext(Dispatchers.IO) {
            val realServers = servers.filter { it.id != AUTO_BEST_ID }
            // Entries that already exist keep their last ping and are only flagged as checking;
            // new ones start offline with a null ping.
            _pingResults.value = _pingResults.value + realServers.associate { server ->
                server.id to (_pingResults.value[server.id]?.copy(isChecking = true)
                    ?: ServerPingResult(server.id, null, false, true))
            }

            // Servers are probed one at a time, so a full run can take several seconds per
            // unreachable server.
            for (server in realServers) {
                checkServerPing(server)
            }
        }
    }

    fun getBestServer(servers: List<ServerItem>): ServerItem? {
        // Only real servers that have at least one non-blank config are candidates.
        val availableServers = servers.filter { it.id != AUTO_BEST_ID && (it.configSplitOn.isNotBlank() || it.configSplitOff.isNotBlank()) }
        if (availableServers.isEmpty()) return null
        
        val results = _pingResults.value
        // A server qualifies only if it is online and has a positive ping.
        val onlineAndPinged = availableServers.filter { results[it.id]?.isOnline == true && results[it.id]?.pingMs != null && results[it.id]?.pingMs!! > 0 }
        
        return if (onlineAndPinged.isNotEmpty()) {
            // minByOrNull returns the first of equal minimums, so a tie goes to the earlier server
            // in the list.
            onlineAndPinged.minByOrNull { results[it.id]?.pingMs ?: 9999 }
        } else {
            // Если ни один сервер не вернул пинг, берём первый доступный сервер
            availableServers.firstOrNull()
        }
    }
}

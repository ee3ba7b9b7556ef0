/*
 * Keeps one app-wide VPN tunnel and publishes its status, traffic numbers, chosen server, last
 * error and temporary-tunnel countdown as state flows. Connecting picks a server and config, turns
 * it into a Config and asks the backend to bring the tunnel up. All of this runs in one background
 * scope. Once connected, a once-a-second poll fills the traffic stats and watches for a stalled
 * tunnel. A network callback registered at first use watches the physical network; both it and the
 * poll can force a reconnect through a debounced job. Every status change also refreshes the
 * quick-settings tile and home-screen widgets.
 */
package com.miderio.ucshield.tunnel

import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.service.quicksettings.TileService
import android.util.Log
import com.miderio.ucshield.UcApplication
import com.miderio.ucshield.data.ServerItem
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.widget.UcAppWidgetProvider
import java.io.BufferedReader
import java.io.StringReader
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.amnezia.awg.backend.Backend
import org.amnezia.awg.backend.GoBackend
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config

object UcTunnelManager {
    private const val TAG = "UcTunnelManager"
    /**
     * SupervisorJob keeps one failed coroutine, such as a broken connect, from cancelling the poll
     * or timer jobs running alongside it; IO suits the blocking backend and socket calls.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val tunnel = UcTunnel()
    /**
     * Built on first use, so nothing backend-related is created until a tunnel is first started,
     * stopped or polled.
     */
    private val backend: Backend by lazy { GoBackend(UcApplication.appContext) }

    private val _status = MutableStateFlow(TunnelStatus.DISCONNECTED)
    val status = _status.asStateFlow()

    private val _stats = MutableStateFlow(TrafficStats())
    val stats = _stats.asStateFlow()

    private val _currentServer = MutableStateFlow<ServerItem?>(null)
    val currentServer = _currentServer.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage = _errorMessage.asStateFlow()

    /**
     * Seconds left on a temporary tunnel; stays at 0 whenever no temporary tunnel is counting
     * down.
     */
    private val _tempAuthSecondsLeft = MutableStateFlow(0)
    val tempAuthSecondsLeft = _tempAuthSecondsLeft.asStateFlow()
    private var tempAuthJob: Job? = null

    private var statsJob: Job? = null
    /** The connect in progress, which a disconnect cancels and waits for. */
    private var connectJob: Job? = null
    /**
     * Wall-clock millis of the last successful bring-up; 0 until then, and the poll reports zero
     * uptime while it is 0.
     */
    private var connectStartTime = 0L

    /**
     * Runs on first access to the object, so the watchdog is registered once for the process
     * lifetime.
     */
    init {
        // Register NetworkWatchdog
        registerNetworkWatchdog()
    }

    private fun registerNetworkWatchdog() {
        try {
            // If the connectivity service is unavailable, the watchdog is silently skipped.
            val cm = UcApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()

            cm.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                    // The tunnel itself shows up as a VPN network, so its own capability changes
                    // must not count as a physical switch.
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return // Ignore VPN network changes
                    }
                    // Only the network the app goes out through counts (the app bypasses its own
                    // tunnel); with Wi-Fi and mobile data both up, the other one's reports are no
                    // switch.
                    if (network != cm.activeNetwork) return

                    val hasWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    val hasCellular = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    val hasEthernet = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)

                    val currentType = when {
                        hasWifi -> "WIFI"
                        hasCellular -> "CELLULAR"
                        hasEthernet -> "ETHERNET"
                        else -> return
                    }

                    // The first report only records the transport; a reconnect needs an actual
                    // change, e.g. WIFI followed by CELLULAR.
                    if (lastTransport != null && lastTransport != currentType) {
                        Log.i(TAG, "Watchdog: physical network switched: $lastTransport -> $currentType")
                        
                        val timeSinceStart = System.currentTimeMillis() - connectStartTime
                        if (_status.value == TunnelStatus.CONNECTED && SyncRepository.networkWatchdogEnabled.value) {
                            // A grace period after bring-up: a switch 3 s after connecting is
                            // ignored, one 6 s after triggers a reconnect.
                            if (timeSinceStart > 5000) {
                                Log.i(TAG, "Watchdog: auto-reconnecting tunnel after physical network change in 400ms...")
                                triggerQuickReconnect()
                            }
                        }
                    }
                    lastTransport = currentType
                }

                override fun onLost(network: Network) {
                    Log.d(TAG, "Network lost: $network")
                }
            })
        } catch (e: Exception) {
            Log.w(TAG, "Could not register NetworkWatchdog callback: ${e.message}")
        }
    }

    private var lastTransport: String? = null
    private var reconnectJob: Job? = null

    /**
     * Cancelling the previous job debounces bursts: several triggers within 400 ms end in a single
     * reconnect, run by the last one.
     */
    private fun triggerQuickReconnect() {
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            // Debounce for 400 ms
            delay(400)
            val server = _currentServer.value ?: SyncRepository.getSelectedServerOrFirst()
            // Re-checks the status after the delay, so a disconnect made during the wait cancels
            // the reconnect.
            if (server != null && _status.value == TunnelStatus.CONNECTED) {
                reconnect()
            }
        }
    }

    /**
     * Asks the system to rebind the quick tile and refreshes all widgets; failures are swallowed
     * so a status change never fails because of them.
     */
    fun notifyAllStateListeners(context: Context = UcApplication.appContext) {
        try {
            TileService.requestListeningState(context, ComponentName(context, UcQuickTileService::class.java))
        } catch (_: Exception) {}
        try {
            UcAppWidgetProvider.updateAllWidgets(context)
        } catch (_: Exception) {}
    }

    fun toggleConnection(server: ServerItem) {
        // CONNECTED or CONNECTING means a tap disconnects; DISCONNECTED or ERROR means it
        // connects.
        if (_status.value == TunnelStatus.CONNECTED || _status.value == TunnelStatus.CONNECTING) {
            disconnect()
        } else {
            connect(server)
        }
    }

    /**
     * Stores the selection and publishes the new server at once, then in the background takes down
     * any live tunnel, waits 150 ms and connects; errors while stopping are only logged.
     */
    fun switchServer(newServer: ServerItem) {
        SyncRepository.setSelectedServerId(newServer.id)
        _currentServer.value = newServer
        
        scope.launch {
            try {
                if (_status.value == TunnelStatus.CONNECTED || _status.value == TunnelStatus.CONNECTING) {
                    Log.i(TAG, "Switching server: taking down current tunnel...")
                    backend.setState(tunnel, Tunnel.State.DOWN, null)
                    delay(150)
                }
            } catch (e: Exception) {
                Log.w(TAG, "Error stopping tunnel for switch: ${e.message}")
            }
            connect(newServer)
        }
    }

    /**
     * Restarts the tunnel on the current server, falling back to the stored selection; does
     * nothing if neither exists.
     */
    fun reconnect() {
        val target = _currentServer.value ?: SyncRepository.getSelectedServerOrFirst() ?: return
        switchServer(target)
    }

    fun connect(server: ServerItem) {
        connectJob = scope.launch {
            try {
                _status.value = TunnelStatus.CONNECTING
                notifyAllStateListeners()
                _errorMessage.value = null

                var targetServer = server
                // For the auto entry, picks the best-pinging server among those with at least one
                // config, then the first such server, else keeps the auto entry itself.
                if (targetServer.id == ServerPingChecker.AUTO_BEST_ID) {
                    val validServers = SyncRepository.cachedProfile.value?.servers?.filter { s ->
                        s.id != ServerPingChecker.AUTO_BEST_ID &&
                        (s.configSplitOn.isNotBlank() || s.configSplitOff.isNotBlank())
                    } ?: emptyList()
                    targetServer = ServerPingChecker.getBestServer(validServers) ?: validServers.firstOrNull() ?: server
                }

                _currentServer.value = targetServer
                // Stores the id that was asked for, so the auto entry stays selected even though a
                // concrete server is published.
                SyncRepository.setSelectedServerId(server.id)

                // Prefers the cached profile copy, matched by id and then by name, since it holds
                // the configs; otherwise uses the given object.
                val dbServer = SyncRepository.cachedProfile.value?.servers?.firstOrNull { it.id == targetServer.id }
                    ?: SyncRepository.cachedProfile.value?.servers?.firstOrNull { it.name == targetServer.name }
                    ?: targetServer

                val mode = SyncRepository.routingMode.value
                // FULL_VPN uses the split-off config; any other routing mode uses the split-on
                // config.
                var configText = if (mode == RoutingMode.FULL_VPN) dbServer.configSplitOff else dbServer.configSplitOn
                targetServer = dbServer

                if (configText.isBlank()) {
                    Log.d(TAG, "No cached config for server, syncing profile before connection...")
                    // A failed sync is only logged; the cache is read again anyway and may still
                    // hold a usable config.
                    val syncResult = SyncRepository.syncProfile()
                    if (syncResult.isFailure) {
                        Log.w(TAG, "Sync failed, using fallback server", syncResult.exceptionOrNull())
                    }

                    val refreshed = SyncRepository.cachedProfile.value
                    // This lookup goes by the server chosen above (for the auto entry, the one it
                    // picked).
                    targetServer = refreshed?.servers?.firstOrNull { it.id == targetServer.id }
                        ?: refreshed?.servers?.firstOrNull { it.name == targetServer.name }
                        ?: targetServer
                    configText = if (mode == RoutingMode.FULL_VPN) targetServer.configSplitOff else targetServer.configSplitOn

                    if (configText.isBlank()) {
                        // Thrown into the catch below, which sets ERROR and shows this text as the
                        // error message.
                        throw IllegalStateException("Конфигурация сервера пуста. Пожалуйста, проверьте статус подписки.")
                    }
                }

                _currentServer.value = targetServer

                val appliedDns = SyncRepository.dnsMode.value.servers
                // Only the final text is parsed, after routing mode and the chosen DNS servers
                // have been applied to it.
                val processedConfig = RuAppsSplitTunneling.processConfig(configText, mode, appliedDns)
                Log.d(TAG, "Config ready (Mode: ${mode.name}, DNS: $appliedDns). Length: ${processedConfig.length}")

                backend.setState(tunnel, Tunnel.State.UP, Config.parse(BufferedReader(StringReader(processedConfig))))

                // Set only after the backend reports success, so uptime and the 5 s network-switch
                // grace count from the real bring-up.
                connectStartTime = System.currentTimeMillis()
                _status.value = TunnelStatus.CONNECTED
                notifyAllStateListeners()
                // Polling starts after the status is CONNECTED, because its loop runs only while
                // that holds.
                startStatsPolling()
                Log.i(TAG, "Tunnel UP successfully on ${targetServer.name}")
            } catch (e: Exception) {
                // Cancelled by a disconnect, which sets the status itself
                if (!isActive) return@launch
                Log.e(TAG, "Failed to bring tunnel UP", e)
                _status.value = TunnelStatus.ERROR
                notifyAllStateListeners()
                _errorMessage.value = e.localizedMessage ?: "Ошибка подключения к серверу"
                // Stops any poll left from an earlier session; the error text stays until the next
                // connect clears it.
                stopStatsPolling()
            }
        }
    }

    /**
     * Brings up a tunnel from the given config and disconnects it after [durationSec] seconds.
     */
    fun startTempAuthTunnel(wgConfig: String, durationSec: Int = 120) {
        // Stops an earlier countdown first so two timers never run at once.
        tempAuthJob?.cancel()
        scope.launch {
            try {
                _status.value = TunnelStatus.CONNECTING
                notifyAllStateListeners()
                _errorMessage.value = null

                // The given config is parsed as is, without the routing or DNS processing that
                // connect applies.
                backend.setState(tunnel, Tunnel.State.UP, Config.parse(BufferedReader(StringReader(wgConfig))))

                connectStartTime = System.currentTimeMillis()
                _status.value = TunnelStatus.CONNECTED
                notifyAllStateListeners()
                startStatsPolling()
                Log.i(TAG, "Temp Auth Tunnel UP successfully for $durationSec seconds")

                // Start timer
                _tempAuthSecondsLeft.value = durationSec
                tempAuthJob = scope.launch {
                    // Counts down one step per second: 120 publishes 120..0, i.e. 121 values over
                    // 120 seconds, breaking at 0 without a last delay.
                    for (i in durationSec downTo 0) {
                        _tempAuthSecondsLeft.value = i
                        if (i == 0) break
                        delay(1000)
                    }
                    // Timer expired, disconnect
                    Log.i(TAG, "Temp auth tunnel timer expired, disconnecting...")
                    // disconnect also cancels this timer job and zeroes the countdown.
                    disconnect()
                    _tempAuthSecondsLeft.value = 0
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to bring temp auth tunnel UP", e)
                _status.value = TunnelStatus.ERROR
                notifyAllStateListeners()
                _errorMessage.value = e.localizedMessage ?: "Ошибка запуска временного туннеля"
                stopStatsPolling()
                _tempAuthSecondsLeft.value = 0
            }
        }
    }

    /**
     * Stops only the countdown; the tunnel itself stays up unless disconnect is called.
     */
    fun stopTempAuthTunnel() {
        tempAuthJob?.cancel()
        tempAuthJob = null
        _tempAuthSecondsLeft.value = 0
    }

    /**
     * Stopping the countdown first keeps an expiring timer from taking the tunnel down again after
     * a later connect.
     */
    fun disconnect() {
        stopTempAuthTunnel()
        val connecting = connectJob?.apply { cancel() }
        scope.launch {
            // A connect past its last suspension still brings the tunnel up: it is taken down after
            connecting?.join()
            try {
                Log.i(TAG, "Bringing tunnel DOWN...")
                backend.setState(tunnel, Tunnel.State.DOWN, null)
            } catch (e: Exception) {
                Log.e(TAG, "Error stopping tunnel", e)
            } finally {
                _status.value = TunnelStatus.DISCONNECTED
                notifyAllStateListeners()
                stopStatsPolling()
                _stats.value = TrafficStats()
            }
        }
    }

    private fun startStatsPolling() {
        statsJob?.cancel()
        statsJob = scope.launch {
            var lastRx = 0L
            var lastTx = 0L
            var lastCheckTime = System.currentTimeMillis()
            var stalledSeconds = 0

            // Ends on cancel or as soon as the status leaves CONNECTED, e.g. when disconnect or a
            // failed connect changes it.
            while (isActive && _status.value == TunnelStatus.CONNECTED) {
                try {
                    val rawStats = backend.getStatistics(tunnel)
                    val now = System.currentTimeMillis()
                    
                    val rx = rawStats.totalRx()
                    val tx = rawStats.totalTx()
                    val uptime = if (connectStartTime > 0) (now - connectStartTime) / 1000 else 0L

                    // Elapsed time in whole seconds, at least 1: rx going from 1,000,000 to
                    // 3,000,000 over 2 s gives 1,000,000 B/s.
                    val deltaTimeSec = maxOf(1L, (now - lastCheckTime) / 1000)
                    // On the first poll lastRx is 0, so speed reads 0 instead of the whole byte
                    // count; negative deltas are clamped to 0.
                    val rxSpeed = if (lastRx > 0) maxOf(0L, (rx - lastRx) / deltaTimeSec) else 0L
                    val txSpeed = if (lastTx > 0) maxOf(0L, (tx - lastTx) / deltaTimeSec) else 0L

                    // --- Tunnel Watchdog ---
                    if (rx == 0L || (rx == lastRx && tx > 0)) {
                        stalledSeconds++
                    } else {
                        stalledSeconds = 0
                    }

                    // With one poll per second this means about 90 stalled seconds, and never
                    // within the first 90 s of uptime.
                    if (stalledSeconds >= 90 && uptime >= 90 && SyncRepository.networkWatchdogEnabled.value) {
                        Log.w(TAG, "Watchdog: 0 incoming traffic for 90s, testing connectivity to 3 hosts...")
                        // Each probe runs only if the previous failed, so a live tunnel usually
                        // costs one connect; a dead one waits up to three 1.2 s timeouts.
                        val isAlive = withContext(Dispatchers.IO) {
                            val cf = checkHostReachability("1.1.1.1", 53)
                            val google = cf || checkHostReachability("8.8.8.8", 53)
                            val ya = google || checkHostReachability("ya.ru", 80)
                            cf || google || ya
                        }
                        if (!isAlive) {
                            Log.e(TAG, "Watchdog: tunnel is frozen (all 3 hosts unreachable), reconnecting...")
                            triggerQuickReconnect()
                            stalledSeconds = 0
                        } else {
                            // Setting the counter to 45 rather than 0 means the next probe comes
                            // after 45 more stalled polls, not 90.
                            stalledSeconds = 45 // Next check after another 45 stalled seconds
                        }
                    }

                    _stats.value = TrafficStats(
                        rxBytes = rx,
                        txBytes = tx,
                        rxSpeedBytesPerSec = rxSpeed,
                        txSpeedBytesPerSec = txSpeed,
                        durationSeconds = uptime
                    )

                    lastRx = rx
                    lastTx = tx
                    lastCheckTime = now
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to read statistics", e)
                }
                delay(1000L)
            }
        }
    }

    /**
     * Reports whether a TCP connection to host:port opens within timeoutMs; any exception,
     * including name lookup failure, counts as unreachable. The system property ucshield.probe
     * (host:port), when set, is connected to instead.
     */
    private fun checkHostReachability(host: String, port: Int, timeoutMs: Int = 1200): Boolean {
        val probe = System.getProperty("ucshield.probe")
        return try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(probe?.substringBeforeLast(':') ?: host, probe?.substringAfterLast(':')?.toInt() ?: port), timeoutMs)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun stopStatsPolling() {
        statsJob?.cancel()
        statsJob = null
    }

    /**
     * Hours appear only when nonzero: 3725 gives 01:02:05, 125 gives 02:05.
     */
    fun formatDuration(seconds: Long): String {
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        return if (h > 0) String.format("%02d:%02d:%02d", h, m, s)
        else String.format("%02d:%02d", m, s)
    }

    /**
     * Uses binary units with a gigabyte form at 1024 MB and above: 524,288,000 bytes gives 500.0
     * MB, 1,073,741,824 gives 1.00 GB.
     */
    fun formatTraffic(bytes: Long): String {
        val mb = bytes.toDouble() / (1024.0 * 1024.0)
        val gb = mb / 1024.0
        return if (gb >= 1.0) String.format("%.2f ГБ", gb) else String.format("%.1f МБ", mb)
    }

    /**
     * Below 1 MB/s shows whole kilobytes, truncated: 512,000 B/s gives 500; 2,097,152 B/s gives
     * 2.0 MB/s.
     */
    fun formatSpeed(bytesPerSec: Long): String {
        val kb = bytesPerSec.toDouble() / 1024.0
        val mb = kb / 1024.0
        return if (mb >= 1.0) String.format("%.1f МБ/с", mb)
        else String.format("%d КБ/с", kb.toLong())
    }
}

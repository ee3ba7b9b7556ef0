/*
 * Runs UcTunnelManager end to end under Robolectric: connect and disconnect, a config parse error,
 * a tap during a slow connect, the auto-best server, the quick-settings tile, the foreground
 * service with the widget, boot auto-start and the network watchdog. Connection work happens off
 * the test thread, so each state change is awaited with awaitThat on the status flow. When the
 * config needed for a connect is not in the cache, the connect waits for a sync, which
 * answerSyncWith serves from a handler on TestGateway. The manager and the repository keep state
 * between tests, so tearDown restores it.
 */
package com.miderio.ucshield.tunnel

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.R
import com.miderio.ucshield.TestGateway
import com.miderio.ucshield.data.ServerItem
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.receiver.UcBootReceiver
import com.miderio.ucshield.widget.UcAppWidgetProvider
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService

@RunWith(AndroidJUnit4::class)
class UcTunnelManagerTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Both configs are TEST_CONFIG, so this server connects from its own fields whichever config
     * is picked.
     */
    private val server = ServerItem("t-1", "Test", configSplitOn = TEST_CONFIG, configSplitOff = TEST_CONFIG)
    private val status get() = UcTunnelManager.status.value

    @After
    fun tearDown() {
        UcTunnelManager.disconnect()
        // Disconnect is asynchronous; waiting here keeps the next test from starting while the
        // tunnel is still going down.
        awaitThat { status == TunnelStatus.DISCONNECTED }
        TestGateway.handler = null
        SyncRepository.clearAuth()
        SyncRepository.setBootAutoStartEnabled(false)
        SyncRepository.setNetworkWatchdogEnabled(true)
        SyncRepository.setRoutingMode(RoutingMode.SMART_RU)
    }

    /** The backend answers each sync, after [delayMs], with a profile listing [server]. */
    private fun answerSyncWith(server: ServerItem, delayMs: Long = 0) {
        // A small profile: ok status, a user id, the one server, and empty tariffs and devices.
        val body = SyncRepository.gson.toJson(mapOf("status" to "ok", "user_id" to 1, "servers" to listOf(server),
            "tariffs" to emptyList<Any>(), "devices" to emptyList<Any>())).toByteArray()
        TestGateway.handler = com.sun.net.httpserver.HttpHandler { ex ->
            Thread.sleep(delayMs)
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.write(body)
            ex.close()
        }
        // Saves a token so the repository has a session to sync with.
        SyncRepository.saveToken("test-token")
    }

    /** Caches a profile listing [server], as a sync with the backend does. */
    private fun cacheProfileWith(server: ServerItem) = runBlocking {
        answerSyncWith(server)
        // Fails at once if the sync fails, so later steps never run on an empty cache.
        assertTrue(SyncRepository.syncProfile().isSuccess)
    }

    private fun connected(server: ServerItem) {
        UcTunnelManager.connect(server)
        awaitThat { status == TunnelStatus.CONNECTED }
    }

    @Test
    fun connectDisconnectAndParserError() {
        connected(server)
        // A clean connect sets the current server and leaves no error.
        assertEquals(server, UcTunnelManager.currentServer.value)
        assertNull(UcTunnelManager.errorMessage.value)
        UcTunnelManager.disconnect()
        awaitThat { status == TunnelStatus.DISCONNECTED }

        // A non-numeric Jc makes the config fail to parse, so the connect ends in ERROR.
        UcTunnelManager.connect(server.copy(id = "t-2", configSplitOn = TEST_CONFIG.replace("Jc = 4", "Jc = many"),
            configSplitOff = TEST_CONFIG.replace("Jc = 4", "Jc = many")))
        // The status turns ERROR a moment before the message is set
        awaitThat { status == TunnelStatus.ERROR && UcTunnelManager.errorMessage.value != null }
        // The message ends with the parser's reason, naming the bad key and its value.
        assertTrue(UcTunnelManager.errorMessage.value!!.endsWith("invalid Jc: many"))
    }

    @Test
    fun aTapWhileConnectingLeavesTheTunnelDown() {
        // No config cached, so the connect waits for a slow sync
        answerSyncWith(server.copy(id = "slow-1"), delayMs = 1000)
        val slow = ServerItem("slow-1", "Slow")
        UcTunnelManager.connect(slow)
        // Waits until the connect is under way, stuck on the one-second sync, before tapping.
        awaitThat { status == TunnelStatus.CONNECTING }
        // A toggle while connecting cancels the attempt.
        UcTunnelManager.toggleConnection(slow)
        awaitThat { status == TunnelStatus.DISCONNECTED }
        // Sleeps past the sync delay; the status must still be down, so the late sync answer does
        // not resume the connect.
        Thread.sleep(2000)
        assertEquals(TunnelStatus.DISCONNECTED, status)
    }

    @Test
    fun autoEntryConnectsThePickedServerAndStaysSelected() {
        SyncRepository.setRoutingMode(RoutingMode.FULL_VPN)
        // The cache holds the one server without its full-tunnel config; the next sync brings it
        cacheProfileWith(server.copy(id = "auto-1", configSplitOff = ""))
        // The cached copy has an empty full-tunnel config, so a connect in FULL_VPN must sync;
        // this handler returns the full config.
        answerSyncWith(server.copy(id = "auto-1"))
        // Connecting the auto entry picks the only cached server, while the stored selection stays
        // the auto id and not auto-1.
        connected(ServerPingChecker.AUTO_BEST_SERVER)
        assertEquals("auto-1", UcTunnelManager.currentServer.value?.id)
        assertEquals(ServerPingChecker.AUTO_BEST_ID, SyncRepository.selectedServerId.value)
    }

    @Test
    fun quickTileShowsStatusAndClickTogglesTunnel() {
        val tile = Robolectric.buildService(UcQuickTileService::class.java).create().get()
        // With no tunnel up, the tile reads inactive.
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)

        // Disconnected: the click opens the trampoline through the system's tile service
        val started = mutableListOf<PendingIntent>()
        val qsService = Class.forName("android.service.quicksettings.IQSService")
        // Replaces the tile's private system service with a proxy that records each PendingIntent
        // passed to startActivity and returns null for every call.
        TileService::class.java.getDeclaredField("mService").apply { isAccessible = true }
            .set(tile, Proxy.newProxyInstance(qsService.classLoader, arrayOf(qsService)) { _, m, args ->
                if (m.name == "startActivity") started += args[1] as PendingIntent
                null
            })
        // While disconnected, a click does not connect; it sends the trampoline activity through
        // the system service, and the status stays DISCONNECTED.
        tile.onClick()
        assertEquals("com.miderio.ucshield.tunnel.TileVpnTrampolineActivity",
            shadowOf(started.single()).savedIntent.component?.className)
        assertEquals(TunnelStatus.DISCONNECTED, status)

        connected(server)
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        tile.onClick()
        awaitThat { status == TunnelStatus.DISCONNECTED }
        // The click while connected disconnects directly and starts no further activity.
        assertEquals(1, started.size)
    }

    @Test
    fun foregroundServiceConnectsAndWidgetShowsStatus() {
        val widgets = AppWidgetManager.getInstance(ctx)
        // Robolectric creates a widget from the real layout so its text can be read back.
        val id = shadowOf(widgets).createWidget(UcAppWidgetProvider::class.java, R.layout.widget_status)
        fun widgetText() = shadowOf(widgets).getViewFor(id).findViewById<TextView>(R.id.widget_status_text)!!.text.toString()
        assertEquals("UC SHIELD · ОТКЛЮЧЕНО", widgetText())

        cacheProfileWith(server)
        // Starting the service with a server cached connects the tunnel and posts a foreground
        // notification.
        val service = Robolectric.buildService(UcVpnForegroundService::class.java).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        awaitThat { widgetText() == "UC SHIELD · ЗАЩИЩЕНО" }
        assertEquals("t-1", UcTunnelManager.currentServer.value?.id)

        UcTunnelManager.disconnect()
        // A disconnect from the manager updates the widget and makes the service stop itself.
        awaitThat { widgetText() == "UC SHIELD · ОТКЛЮЧЕНО" && shadowOf(service).isStoppedBySelf }
    }

    @Test
    fun bootStartsTunnelOnlyWhenEnabledAndAServerIsCached() {
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        // The 300 ms sleep gives a wrongly started connect time to show before the status is
        // checked.
        fun stillDown() { Thread.sleep(300); assertEquals(TunnelStatus.DISCONNECTED, status) }

        SyncRepository.setBootAutoStartEnabled(true)
        UcBootReceiver().onReceive(ctx, boot) // nothing cached
        stillDown()
        cacheProfileWith(server.copy(id = "boot-1"))
        SyncRepository.setBootAutoStartEnabled(false)
        // A server is cached now, but auto-start is off.
        UcBootReceiver().onReceive(ctx, boot)
        stillDown()
        SyncRepository.setBootAutoStartEnabled(true)
        UcBootReceiver().onReceive(ctx, boot) // no VPN consent yet: Robolectric's prepare() asks for it
        stillDown()
        // A null prepare result means consent is granted from here on.
        ShadowVpnService.setPrepareResult(null)
        // Screen-on is not a boot intent, so nothing starts even with everything else in place.
        UcBootReceiver().onReceive(ctx, Intent(Intent.ACTION_SCREEN_ON))
        stillDown()
        // With auto-start on, a server cached and consent given, boot brings the tunnel up on the
        // cached server.
        UcBootReceiver().onReceive(ctx, boot)
        awaitThat { status == TunnelStatus.CONNECTED }
        assertEquals("boot-1", UcTunnelManager.currentServer.value?.id)
    }

    @Test
    fun watchdogReconnectsAfterPhysicalNetworkChangeOnlyWhenOn() {
        connected(server)
        // The manager registers its callback once per process, in the context of that time
        UcTunnelManager::class.java.getDeclaredMethod("registerNetworkWatchdog").apply { isAccessible = true }
            .invoke(UcTunnelManager)
        val cm = ctx.getSystemService(ConnectivityManager::class.java)!!
        // The last callback in the list is the one the reflected call just registered.
        val callback = shadowOf(cm).networkCallbacks.last()
        fun report(transport: Int, network: Network = cm.activeNetwork!!) = callback.onCapabilitiesChanged(network,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
        // Past the 5 s grace after bring-up
        val start = UcTunnelManager::class.java.getDeclaredField("connectStartTime").apply { isAccessible = true }
        // connectStartTime is static, so it is read and written with a null receiver; setting it a
        // minute back puts the tunnel past the grace period, and any later change to it means a
        // reconnect happened.
        val backdated = System.currentTimeMillis() - 60_000
        start.setLong(null, backdated)

        // With the watchdog off, a switch from Wi-Fi to cellular on the active network leaves
        // connectStartTime untouched.
        SyncRepository.setNetworkWatchdogEnabled(false)
        report(NetworkCapabilities.TRANSPORT_WIFI)
        report(NetworkCapabilities.TRANSPORT_CELLULAR)
        Thread.sleep(800)
        assertEquals(backdated, start.getLong(null))

        SyncRepository.setNetworkWatchdogEnabled(true)
        // Another network that is up as well (mobile data beside Wi-Fi) is no switch
        report(NetworkCapabilities.TRANSPORT_WIFI, ShadowNetwork.newInstance(99))
        Thread.sleep(800)
        assertEquals(backdated, start.getLong(null))
        // The active network now reports Wi-Fi after its cellular report, which counts as a
        // switch, and the tunnel reconnects to the same server.
        report(NetworkCapabilities.TRANSPORT_WIFI)
        awaitThat { start.getLong(null) != backdated && status == TunnelStatus.CONNECTED }
        assertEquals(server, UcTunnelManager.currentServer.value)
    }
}

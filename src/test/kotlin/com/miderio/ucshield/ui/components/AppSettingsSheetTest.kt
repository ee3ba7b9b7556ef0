/*
 * UI tests drive AppSettingsSheet, and each setting it changes lives in SyncRepository,
 * ThemeManager or UcTunnelManager, all process-wide singletons. After each test, teardown
 * disconnects the tunnel and writes every touched setting back to fixed values, so state does not
 * carry into later tests. The show helper scrolls the sheet's lazy list to a row before returning
 * that row, and every test finds its rows through it. The tests cover these cases: a reconnect on
 * DNS or routing changes while connected, the boolean switches and the font slider, the tile
 * request, and unlinking a second device. For the tile request, TileAddedBySystem replaces
 * StatusBarManager's tile request and answers from a separate thread.
 */
package com.miderio.ucshield.ui.components

import android.app.StatusBarManager
import android.content.ComponentName
import android.graphics.drawable.Icon
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.TestGateway
import com.miderio.ucshield.awaitText
import com.miderio.ucshield.data.DnsMode
import com.miderio.ucshield.data.ServerItem
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TEST_CONFIG
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.tunnel.UcTunnelManager
import com.miderio.ucshield.tunnel.awaitThat
import com.miderio.ucshield.ui.theme.ThemeManager
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppSettingsSheetTest {
    // Effects on the main thread, as in the app (the test's own dispatcher resumes them on OkHttp's)
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createComposeRule(Dispatchers.Main)

    /** The sheet's list scrolled to the row with [text]. */
    private fun show(text: String): SemanticsNodeInteraction {
        // performScrollToNode composes the row first. Without it, onNodeWithText would not find
        // rows that have not been laid out.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        return rule.onNodeWithText(text)
    }

    @After
    fun tearDown() {
        // Waiting for DISCONNECTED makes sure the next test starts from a stopped tunnel.
        UcTunnelManager.disconnect()
        awaitThat { UcTunnelManager.status.value == TunnelStatus.DISCONNECTED }
        SyncRepository.setDnsMode(DnsMode.CLOUDFLARE)
        SyncRepository.setRoutingMode(RoutingMode.SMART_RU)
        SyncRepository.setNetworkWatchdogEnabled(true)
        SyncRepository.setBootAutoStartEnabled(false)
        ThemeManager.setDarkTheme(true)
        ThemeManager.resetUserFontScale()
        SyncRepository.clearAuth()
    }

    @Test
    fun dnsAndRoutingModeAreStoredAndAConnectedTunnelReconnects() {
        rule.setContent { AppSettingsSheet(activeServer = null, onDismiss = {}) }
        // While disconnected, changing DNS only stores the mode. The tunnel stays down.
        show(DnsMode.GOOGLE.title).performClick()
        assertEquals(DnsMode.GOOGLE, SyncRepository.dnsMode.value)
        assertEquals(TunnelStatus.DISCONNECTED, UcTunnelManager.status.value)

        UcTunnelManager.connect(ServerItem("t-1", "Test", configSplitOn = TEST_CONFIG, configSplitOff = TEST_CONFIG))
        awaitThat { UcTunnelManager.status.value == TunnelStatus.CONNECTED }
        val seen = CopyOnWriteArrayList<TunnelStatus>()
        // An Unconfined collector records every status as it is emitted. Sampling status.value
        // could miss a short CONNECTING.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { UcTunnelManager.status.collect { seen += it } }
        show(RoutingMode.GAMING_ONLY.title).performClick()
        assertEquals(RoutingMode.GAMING_ONLY, SyncRepository.routingMode.value)
        // Changing the routing mode while connected makes the tunnel reconnect: CONNECTING
        // appears, then CONNECTED returns.
        awaitThat { TunnelStatus.CONNECTING in seen && UcTunnelManager.status.value == TunnelStatus.CONNECTED }
        show(DnsMode.ADGUARD.title).performClick()
        assertEquals(DnsMode.ADGUARD, SyncRepository.dnsMode.value)
        // The DNS change adds a second reconnect, so CONNECTING has been seen exactly twice by
        // now.
        awaitThat { seen.count { it == TunnelStatus.CONNECTING } == 2 && UcTunnelManager.status.value == TunnelStatus.CONNECTED }
        watch.cancel()
    }

    @Test
    fun watchdogBootThemeAndFontScale() {
        rule.setContent { AppSettingsSheet(activeServer = null, onDismiss = {}) }
        show("📡 Сторож сети").performClick()
        assertFalse(SyncRepository.networkWatchdogEnabled.value)
        show("🚀 Автозапуск").performClick()
        assertTrue(SyncRepository.isBootAutoStartEnabled())
        show("🌙 Тёмная тема").performClick()
        assertFalse(ThemeManager.isDarkTheme.value)

        // onNode fails unless exactly one node carries SetProgress. Setting it to 1.2 must store a
        // scale of 1.2 and show "120%".
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1.2f) }
        assertEquals(1.2f, ThemeManager.userFontScale.value, 0.001f)
        rule.awaitText("120%")
        // Reset brings the scale back to 1.0.
        rule.onNodeWithText("Сброс").performClick()
        assertEquals(1.0f, ThemeManager.userFontScale.value, 0.001f)
    }

    @Test
    @Config(shadows = [TileAddedBySystem::class])
    fun tileAddedBySystemIsToastedWithoutTheHelpDialog() {
        rule.setContent { AppSettingsSheet(activeServer = null, onDismiss = {}) }
        show("⚡ Добавить переключатель в шторку").performClick()
        awaitThat { ShadowToast.getTextOfLatestToast() == "Кнопка UC SHIELD добавлена в шторку!" }
        // Past the 550 ms after which the help dialog opens when the system has not answered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rule.waitForIdle()
        // The help dialog, titled "Плитки Quick Settings", must not have opened.
        assertTrue(rule.onAllNodesWithText("Плитки Quick Settings").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun anotherDeviceIsUnlinked() {
        val uid = TestGateway.signIn()
        // The same account signed in on a second phone
        val other = TestGateway.call("POST", "api/uc/auth/verify_code", mapOf("code" to TestGateway.botCode(uid), "device_id" to "other-phone"))
        TestGateway.call("GET", "api/uc/sync", token = other["token"].asString, deviceId = "other-phone")
        assertEquals(2, runBlocking { SyncRepository.syncProfile() }.getOrThrow().devices.size)

        rule.setContent { AppSettingsSheet(activeServer = null, onDismiss = {}) }
        show("other-phone")
        // onNodeWithContentDescription requires exactly one "Отвязать" node on screen.
        rule.onNodeWithContentDescription("Отвязать").performClick()
        // The unlink is confirmed on the server through a fresh sync that lists one device.
        awaitThat { runBlocking { SyncRepository.syncProfile() }.getOrThrow().devices.size == 1 }
    }
}

/** The system adds the tile and answers, as it does, from a thread of its own (a binder thread). */
@Implements(StatusBarManager::class)
class TileAddedBySystem {
    /**
     * The shadow replaces requestAddTileService and reports TILE_ADDED through the given executor
     * from a new thread. The sheet therefore has to handle a callback that does not arrive on the
     * main thread.
     */
    @Implementation
    fun requestAddTileService(component: ComponentName, label: CharSequence, icon: Icon, executor: Executor, callback: Consumer<Int>) {
        Thread { executor.execute { callback.accept(StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED) } }.start()
    }
}

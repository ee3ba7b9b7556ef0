package com.miderio.ucshield

import android.app.NotificationManager
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Implementation
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToNodeAction
import android.net.VpnService
import android.content.Context
import android.content.ClipboardManager
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TileVpnTrampolineActivity
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.tunnel.UcTunnelManager
import com.miderio.ucshield.tunnel.UcVpnForegroundService
import com.miderio.ucshield.tunnel.awaitThat
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

/** The start and the dashboard's jobs, through MainActivity against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MainActivityTest {
    // Effects on the main thread, as in the app
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(Dispatchers.Main)

    /**
     * Held so that launch and tearDown can close the previous activity before another starts.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * A getter rather than a stored value, so it reads the application that Robolectric builds for
     * the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun setUp() {
        // A null prepare result counts as VPN consent already given, so tapping ПОДКЛЮЧИТЬ
        // connects at once; the tile test overrides this later.
        ShadowVpnService.setPrepareResult(null as Intent?)
        // A device the stand-in has not seen, so no session is restored on the sign-in screen
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "main-${System.nanoTime()}")
        SyncRepository.clearAuth()
        SyncRepository.setRoutingMode(RoutingMode.SMART_RU)
        // The repository outlives each test's app: the stand-in's first server, whatever an earlier test chose
        SyncRepository.setSelectedServerId("nl-1")
    }

    @After
    fun tearDown() {
        // The activity closes first; the test then waits until the tunnel is fully DISCONNECTED,
        // so the next test never inherits a live or half-stopped tunnel.
        scenario?.close()
        UcTunnelManager.disconnect()
        awaitThat { UcTunnelManager.status.value == TunnelStatus.DISCONNECTED }
        SyncRepository.clearAuth()
        SyncRepository.setRoutingMode(RoutingMode.SMART_RU)
    }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        // Closing the old scenario first keeps a single MainActivity alive, so text lookups never
        // match nodes from two activities.
        scenario?.close()
        scenario = ActivityScenario.launch(intent)
    }

    /** A signed-in user with [days] of subscription (server configs are given to subscribers). */
    private fun subscriber(days: Int = 30, userId: Long = TestGateway.newUserId()): Long {
        // Signs in through a bot code; with days = 0 no days are added, which leaves a user with
        // no subscription.
        TestGateway.signIn(userId)
        if (days > 0) TestGateway.adminAction(userId, "add_days", days)
        // Blocks until the profile is cached, so the activity that launches next opens straight on
        // the dashboard with the subscription already known.
        runBlocking { SyncRepository.syncProfile() }
        return userId
    }

    private fun click(text: String) {
        // Waits first because the text may only appear after a network reply; onNodeWithText fails
        // when more than one node matches.
        rule.awaitText(text)
        rule.onNodeWithText(text).performClick()
    }

    @Test
    fun startsOnSignInWithoutATokenAndOnTheDashboardWithOne() {
        launch()
        rule.awaitText("⚡ ВОЙТИ ЧЕРЕЗ TELEGRAM")
        subscriber()
        launch()
        rule.awaitText("ЛОКАЦИЯ SHIELD")
        assertTrue(rule.onAllNodesWithText("⚡ ВОЙТИ ЧЕРЕЗ TELEGRAM").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun deepLinkSignsInOnce() {
        val uid = TestGateway.newUserId()
        // The token is fetched directly with a different device id, so the app itself holds no
        // session until a link is accepted.
        val token = TestGateway.call("POST", "api/uc/auth/verify_code",
            mapOf("code" to TestGateway.botCode(uid), "device_id" to "phone-of-$uid"))["token"].asString
        // Each link carries the same token and user id, and the query passed in appends the state
        // parameter.
        fun link(query: String) = Intent(Intent.ACTION_VIEW, Uri.parse("ucshield://auth?token=$token&user_id=$uid$query"), app, MainActivity::class.java)
        // A link that names no sign-in this app started is refused
        launch(link(""))
        rule.awaitText("⚡ ВОЙТИ ЧЕРЕЗ TELEGRAM")
        assertNull(SyncRepository.token)
        // authInit starts a sign-in in the app and returns its state; only a link that carries
        // this state is accepted.
        val state = runBlocking { SyncRepository.authInit() }.state
        launch(link("&state=other"))
        rule.awaitText("⚡ ВОЙТИ ЧЕРЕЗ TELEGRAM")
        assertNull(SyncRepository.token)
        launch(link("&state=$state"))
        rule.awaitText("ЛОКАЦИЯ SHIELD")
        assertEquals(token, SyncRepository.token)
        rule.waitForIdle()
        // Exactly one toast after three launches shows that only the accepted link signed in.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun dashboardShowsTheSubscriptionBalanceServerExpiryBannerAndNotification() {
        val uid = subscriber(days = 2)
        TestGateway.adminAction(uid, "add_balance", 150)
        // Autorenew is switched off with the app's own token, so the dashboard shows an expiry
        // banner.
        TestGateway.call("POST", "api/uc/autorenew", mapOf("enabled" to false), SyncRepository.token)
        val nm = app.getSystemService(NotificationManager::class.java)!!
        // Cleared before launch, so single() later sees only the notification posted after this
        // sync.
        nm.cancelAll()
        launch()
        rule.awaitText("150 ₽")
        rule.awaitText("🛡️ Подписка активна")
        rule.awaitText("Осталось: 2 дн.", substring = true)
        rule.awaitText("⏳ Подписка закончится через 2 дн.", substring = true)
        rule.awaitText("🇳🇱 Нидерланды")
        // The expiry notification of the 3-day bucket follows the sync
        awaitThat { shadowOf(nm).allNotifications.isNotEmpty() }
        val text = shadowOf(nm).allNotifications.single().extras.getCharSequence("android.text").toString()
        assertTrue(text, text.contains("осталось 3 дн."))
    }

    @Test
    fun medallionConnectsAndDisconnectsAndReconnectRestartsTheTunnel() {
        subscriber()
        launch()
        click("ПОДКЛЮЧИТЬ")
        rule.awaitText("ЗАЩИЩЕНО")
        // Waits for any text containing 00:0 before checking which server was chosen.
        rule.awaitText("00:0", substring = true)
        assertEquals("nl-1", UcTunnelManager.currentServer.value?.id)

        val seen = CopyOnWriteArrayList<TunnelStatus>()
        // Unconfined: each status is recorded on the thread that sets it, so none is conflated away
        val watcher = CoroutineScope(Dispatchers.Unconfined)
        watcher.launch { UcTunnelManager.status.collect { seen += it } }
        // StateFlow first replays its current value, CONNECTED, so a non-empty list proves the
        // collector is subscribed before the tap.
        awaitThat { seen.isNotEmpty() }
        click("Переподключить")
        // Beyond the replayed CONNECTED, at least two more statuses must arrive and end on
        // CONNECTED; for example [CONNECTED, CONNECTING, CONNECTED] passes.
        awaitThat(10_000) { seen.size > 2 && seen.last() == TunnelStatus.CONNECTED }
        watcher.cancel()
        assertTrue(seen.toString(), TunnelStatus.CONNECTING in seen)

        // While connected the medallion is labelled ЗАЩИЩЕНО, so tapping that text disconnects.
        click("ЗАЩИЩЕНО")
        rule.awaitText("ПОДКЛЮЧИТЬ")
        assertEquals(TunnelStatus.DISCONNECTED, UcTunnelManager.status.value)
    }

    /** Opens the dashboard afresh, taps [control] and waits for [shows]. */
    private fun opens(control: String, shows: String, byDescription: Boolean = false) {
        // Each call relaunches the activity, so the sheet or dialog opened by the previous step is
        // gone.
        launch()
        rule.awaitText("ЛОКАЦИЯ SHIELD")
        if (byDescription) rule.onNodeWithContentDescription(control).performClick() else click(control)
        rule.awaitText(shows, substring = true)
    }

    @Test
    fun eachControlOpensItsSheetOrDialog() {
        // No subscription days, so the balance reads 0 ₽ and the trial button is offered.
        subscriber(days = 0)
        opens("КУПИТЬ", "ТАРИФЫ SHIELD")
        opens("0 ₽", "ТАРИФЫ SHIELD")
        opens("🎁", "🎁 Пригласи друга")
        opens("Поддержка", "Чат в приложении", byDescription = true)
        opens("Настройки", "⚙️ Настройки и туннель", byDescription = true)
        opens("Настроить ⚙️", "Раздельное туннелирование")
        opens("🛡️ Об UC SHIELD", "Выйти из аккаунта")
        opens("🎮 Стабильность в играх", "🎮 Тест стабильности для игр")
        opens("🇳🇱 Нидерланды", "ВЫБОР ЛОКАЦИИ SHIELD")
        // The trial button activates the seven days it names and disappears
        click("🎁 АКТИВИРОВАТЬ 7 ДНЕЙ БЕСПЛАТНО")
        rule.awaitText("🎁 Пробный период")
        rule.awaitText("Осталось: 7 дн.", substring = true)
        // Only an admin's title opens the admin panel
        click("UC VPN")
        rule.waitForIdle()
        assertTrue(rule.onAllNodesWithText("👑 АДМИН-ПАНЕЛЬ").fetchSemanticsNodes().isEmpty())
        // The next subscriber call signs in as ADMIN_ID and syncs, replacing the first user's
        // session.
        SyncRepository.clearAuth()
        subscriber(userId = TestGateway.ADMIN_ID)
        opens("UC VPN", "👑 АДМИН-ПАНЕЛЬ")
    }

    @Test
    fun routingChipsSetTheModeAndReconnectAConnectedTunnel() {
        subscriber()
        launch()
        click("ПОДКЛЮЧИТЬ")
        rule.awaitText("ЗАЩИЩЕНО")
        val seen = CopyOnWriteArrayList<TunnelStatus>()
        val watcher = CoroutineScope(Dispatchers.Unconfined)
        watcher.launch { UcTunnelManager.status.collect { seen += it } }
        // As in the medallion test, this ensures the collector is subscribed before the chip is
        // tapped.
        awaitThat { seen.isNotEmpty() }
        click("Игры и ИИ")
        awaitThat { SyncRepository.routingMode.value == RoutingMode.GAMING_ONLY }
        // CONNECTING followed by a final CONNECTED shows that the mode change restarted the
        // tunnel.
        awaitThat(10_000) { TunnelStatus.CONNECTING in seen && seen.last() == TunnelStatus.CONNECTED }
        rule.awaitText("🛣️ Режим: Игры и ИИ")

        // The custom chip selects the custom mode; tapped again it opens its rules
        seen.clear()
        click("Личный ⚙️")
        awaitThat { SyncRepository.routingMode.value == RoutingMode.CUSTOM }
        awaitThat(10_000) { TunnelStatus.CONNECTING in seen && seen.last() == TunnelStatus.CONNECTED }
        watcher.cancel()
        // The watcher is already cancelled, because this second tap opens the rules and does not
        // reconnect.
        click("Личный ⚙️")
        rule.awaitText("Раздельное туннелирование")
    }

    @Test
    fun deviceLimitDialogUnlinksADevice() {
        val uid = subscriber()
        val token = SyncRepository.token
        val mine = SyncRepository.getDeviceId()
        // This device is unlinked first, so that at the next launch the app arrives as a new
        // device after the others.
        assertTrue(TestGateway.call("POST", "api/uc/devices/remove", mapOf("device_id" to mine), token)["status"].asString == "ok")
        (1..5).forEach { TestGateway.call("GET", "api/uc/sync", token = token, deviceId = "other-$uid-$it") }
        launch()
        rule.awaitText("📱 Лимит устройств")
        rule.awaitText("other-$uid-1")
        rule.onAllNodesWithText("Отвязать")[0].performClick()
        rule.waitUntil(15_000) {
            rule.onAllNodesWithText("📱 Лимит устройств").fetchSemanticsNodes().isEmpty()
        }
        // Unlinking one device closes the dialog and clears the repository's limit state.
        assertNull(SyncRepository.deviceLimitState.value)
        rule.awaitText("ЛОКАЦИЯ SHIELD")
    }

    @Test
    fun tileTrampolineStartsTheVpnServiceOrOpensTheApp() {
        subscriber()
        val started = Robolectric.buildActivity(TileVpnTrampolineActivity::class.java).create().get()
        // With consent granted in setUp, the trampoline starts the foreground service and finishes
        // at once.
        assertTrue(started.isFinishing)
        // nextStartedService takes the recorded start from the queue, so each start is checked
        // only once.
        assertEquals(UcVpnForegroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        // Without VPN consent the app opens, asked to connect
        ShadowVpnService.setPrepareResult(Intent("consent"))
        Robolectric.buildActivity(TileVpnTrampolineActivity::class.java).create()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // The extra asks the opened app to connect by itself, and the tunnel has not connected
        // yet.
        assertTrue(next.getBooleanExtra("auto_toggle_vpn", false))
        assertFalse(UcTunnelManager.status.value == TunnelStatus.CONNECTED)
    }

    @Test
    fun referralCodeFromTheClipboardOnTheSignInScreen() {
        app.getSystemService(ClipboardManager::class.java)!!
            .setPrimaryClip(ClipData.newPlainText("link", "https://t.me/example_bot?start=ref_4521"))
        launch()
        rule.awaitText("4521")
        assertEquals("🎁 Найден код приглашения: 4521", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linksOpenOutsideTheApp() {
        subscriber()
        val profile = SyncRepository.cachedProfile.value!!
        // Reads the data of the next started activity or, when that is a wrapper, of the Intent
        // held in EXTRA_INTENT; it gives an empty string when no activity started.
        fun opened(): String = shadowOf(app).nextStartedActivity.let { it?.dataString ?: it?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.dataString }.orEmpty()
        opens("🛡️ Об UC SHIELD", "Телеграм-бот UC VPN")
        click("Телеграм-бот UC VPN")
        assertEquals(profile.botUrl, opened())
        opens("🛡️ Об UC SHIELD", "Пользовательское соглашение")
        click("Пользовательское соглашение")
        assertEquals(profile.termsUrl, opened())
        opens("Поддержка", "Открыть чат в мессенджере", byDescription = true)
        click("Открыть чат в мессенджере")
        assertTrue(opened().startsWith("https://t.me/"))
        opens("Настройки", "⚙️ Настройки и туннель", byDescription = true)
        // The settings sheet scrolls, so the privacy link is brought into view before it is
        // tapped.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Политика конфиденциальности"))
        click("Политика конфиденциальности")
        assertEquals(profile.privacyUrl, opened())
    }

    @Test
    @Config(shadows = [NoSystemVpn::class])
    fun vpnUnavailableDialogOffersSettingsTheAdbCommandAndClose() {
        subscriber()
        launch()
        // With NoSystemVpn, prepare throws, so this tap opens the head-unit setup dialog instead
        // of connecting.
        click("ПОДКЛЮЧИТЬ")
        rule.awaitText("⚙️ Настройка VPN на автомагнитоле")
        click("📋 Скопировать команду ADB")
        assertEquals("adb shell cmd appops set com.miderio.ucshield ACTIVATE_VPN allow",
            app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
        // Each action on the dialog closes it, so the test reopens it before trying the next
        // button.
        click("ПОДКЛЮЧИТЬ")
        click("⚙️ Открыть настройки VPN")
        assertEquals(android.provider.Settings.ACTION_VPN_SETTINGS, shadowOf(app).nextStartedActivity.action)
        click("ПОДКЛЮЧИТЬ")
        click("Закрыть")
        rule.waitUntil { rule.onAllNodesWithText("⚙️ Настройка VPN на автомагнитоле").fetchSemanticsNodes().isEmpty() }
        // Closing the dialog leaves the tunnel disconnected.
        assertEquals(TunnelStatus.DISCONNECTED, UcTunnelManager.status.value)
    }
}

/** A head unit whose firmware has no system VPN dialog: VpnService.prepare throws. */
@Implements(VpnService::class)
class NoSystemVpn {
    companion object {
        @JvmStatic
        @Implementation
        fun prepare(context: Context): Intent = throw IllegalStateException("no VpnDialogs")
    }
}

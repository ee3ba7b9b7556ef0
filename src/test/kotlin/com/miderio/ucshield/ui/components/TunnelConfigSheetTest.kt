package com.miderio.ucshield.ui.components

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.miderio.ucshield.TestGateway
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.miderio.ucshield.ui.theme.UcShieldTheme
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

/** The sheet as the dashboard opens it, on a phone-sized screen, with a file picker that answers [picked]. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class TunnelConfigSheetTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private var picked: Uri? = null
    private val config = "[Interface]\nPrivateKey = k\nAddress = 10.0.0.2/32\n[Peer]\nPublicKey = p\nAllowedIPs = 0.0.0.0/0\nEndpoint = 127.0.0.1:51820"

    @Before
    fun reset() {
        RuAppsSplitTunneling.clearCustomRules()
        SyncRepository.setRoutingMode(RoutingMode.FULL_VPN)
        install("org.example.notes", "Notes App", system = false)
        install("org.example.service", "System Service", system = true)
    }

    @After
    fun clear() {
        SyncRepository.clearAuth()
        RuAppsSplitTunneling.clearCustomRules()
        SyncRepository.setRoutingMode(RoutingMode.SMART_RU)
    }

    private fun install(pkg: String, label: String, system: Boolean) {
        shadowOf(rule.activity.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = label
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
        })
    }

    private fun open() {
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, picked)
            }
        }
        val owner = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = registry
        }
        rule.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) {
                UcShieldTheme { TunnelConfigSheet(server = null, onDismiss = {}) }
            }
        }
        waitFor { rule.onAllNodesWithText("Notes App").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) { condition() }

    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun menu(item: String) {
        rule.onNodeWithContentDescription("Меню правил").performClick()
        rule.onNodeWithText(item).performClick()
        rule.waitForIdle()
    }

    private fun appsLine() = RuAppsSplitTunneling.processConfig(config, SyncRepository.routingMode.value)
        .lines().first { it.contains("Applications =") }

    @Test
    fun appSwitchedToBypassIsKeptAndChangesTheConfig() {
        open()
        assertFalse(shows("System Service"))
        rule.onNodeWithText("Показать системные приложения").performClick()
        waitFor { shows("System Service") }

        assertFalse(appsLine().contains("org.example.notes"))
        rule.onNodeWithText("Notes App").assert(hasText("Через VPN")).performClick()

        // The rule is stored first, then the custom mode is switched on
        waitFor { SyncRepository.routingMode.value == RoutingMode.CUSTOM }
        rule.onNodeWithText("Notes App").assert(hasText("Мимо VPN (напрямую)"))
        assertTrue(RuAppsSplitTunneling.isAppBypassed("org.example.notes"))
        assertTrue(appsLine(), appsLine().startsWith("ExcludedApplications") && appsLine().contains("org.example.notes"))
    }

    @Test
    fun customDomainAddedRefusedAndRemoved() {
        open()
        val input = rule.onNode(hasSetTextAction() and hasText("example.ru"))
        input.performTextInput("localhost")
        rule.onNodeWithText("Добавить").performClick()
        rule.waitForIdle()
        assertTrue(RuAppsSplitTunneling.getCustomDirectDomains().isEmpty())
        assertTrue(shows("localhost"))

        rule.onNode(hasSetTextAction() and hasText("localhost")).performTextInput(".test")
        rule.onNodeWithText("Добавить").performClick()
        waitFor { shows("🌐 localhost.test") }
        assertEquals(setOf("localhost.test"), RuAppsSplitTunneling.getCustomDirectDomains())
        assertTrue(RuAppsSplitTunneling.isDomainBypassed("localhost.test", RoutingMode.CUSTOM))

        rule.onNodeWithContentDescription("Удалить").performClick()
        waitFor { !shows("🌐 localhost.test") }
        assertTrue(RuAppsSplitTunneling.getCustomDirectDomains().isEmpty())
    }

    @Test
    fun defaultDomainSwitchedOff() {
        open()
        rule.onNode(hasSetTextAction() and hasText("🔍 Поиск сайта или домена...")).performTextInput("rutube")
        rule.onNodeWithText("rutube.ru").assert(hasText("Напрямую (без VPN)")).performClick()
        waitFor { RuAppsSplitTunneling.getDisabledDefaultDomains() == setOf("rutube.ru") }
        rule.onNodeWithText("rutube.ru").assert(hasText("Через VPN"))
        assertFalse(RuAppsSplitTunneling.isDomainBypassed("rutube.ru", RoutingMode.CUSTOM))
        assertTrue(RuAppsSplitTunneling.isDomainBypassed("ok.ru", RoutingMode.CUSTOM))
    }

    @Test
    fun whitelistModes() {
        open()
        rule.onAllNodesWithText("⚡ Все мимо VPN")[0].performClick()
        rule.waitForIdle()
        assertTrue(RuAppsSplitTunneling.isWhitelistMode)
        assertFalse(RuAppsSplitTunneling.isSitesWhitelistMode)
        // In the apps whitelist only the listed apps use the tunnel
        rule.onNodeWithText("Notes App").assert(hasText("Мимо VPN (напрямую)"))
        assertEquals("IncludedApplications = com.miderio.ucshield", appsLine())
        rule.onNodeWithText("Notes App").performClick()
        waitFor { RuAppsSplitTunneling.getCustomIncludedPackages() == setOf("org.example.notes") }
        rule.onNodeWithText("Notes App").assert(hasText("Через VPN (защищено)"))
        assertEquals("IncludedApplications = org.example.notes", appsLine())

        rule.onAllNodesWithText("⚡ Все мимо VPN")[1].performClick()
        rule.waitForIdle()
        assertTrue(RuAppsSplitTunneling.isSitesWhitelistMode)
        rule.onAllNodesWithText("🌐 Все через VPN")[0].performClick()
        rule.onAllNodesWithText("🌐 Все через VPN")[1].performClick()
        rule.waitForIdle()
        assertFalse(RuAppsSplitTunneling.isWhitelistMode)
        assertFalse(RuAppsSplitTunneling.isSitesWhitelistMode)
    }

    private fun pick(json: String) {
        picked = Uri.parse("content://rules.test/" + json.hashCode())
        shadowOf(rule.activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(json.toByteArray()))
    }

    @Test
    fun rulesFileImportedReplacedMergedAndBadFileRefused() {
        open()
        pick("""{"apps":["org.example.notes"],"sites":["one.test"],"apps_whitelist":true,"sites_whitelist":false}""")
        menu("🔄 Заменить список из файла")
        assertEquals("Правила импортированы", ShadowToast.getTextOfLatestToast())
        waitFor { shows("🌐 one.test") }
        rule.onNodeWithText("Notes App").assert(hasText("Через VPN (защищено)"))
        assertEquals(setOf("org.example.notes"), RuAppsSplitTunneling.getCustomIncludedPackages())

        pick("""{"apps":["org.example.other"],"sites":["two.test"]}""")
        menu("➕ Добавить импортированные к текущим")
        assertEquals("Правила добавлены к текущим", ShadowToast.getTextOfLatestToast())
        waitFor { shows("🌐 two.test") && shows("🌐 one.test") }
        assertEquals(setOf("org.example.notes", "org.example.other"), RuAppsSplitTunneling.getCustomIncludedPackages())

        pick("not a rules file")
        menu("🔄 Заменить список из файла")
        assertEquals("Ошибка импорта: неверный файл правил", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("one.test", "two.test"), RuAppsSplitTunneling.getCustomDirectDomains())
    }

    @Test
    fun shareOffersTheExportedJson() {
        RuAppsSplitTunneling.setAppBypassed("org.example.notes", true)
        open()
        menu("💾 Сохранить / Поделиться конфигом")
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val json = JSONObject(send.getStringExtra(Intent.EXTRA_TEXT)!!)
        assertEquals("org.example.notes", json.getJSONArray("apps").getString(0))
        assertFalse(json.getBoolean("apps_whitelist"))
    }

    @Test
    fun clearEmptiesTheCustomRules() {
        RuAppsSplitTunneling.addCustomDomain("kept.test")
        RuAppsSplitTunneling.setCustomWhitelistMode(true)
        open()
        waitFor { shows("🌐 kept.test") }
        menu("🗑️ Очистить пользовательский список")
        assertEquals("Пользовательские правила очищены", ShadowToast.getTextOfLatestToast())
        waitFor { !shows("🌐 kept.test") }
        assertTrue(RuAppsSplitTunneling.getCustomDirectDomains().isEmpty())
        assertFalse(RuAppsSplitTunneling.isWhitelistMode)
        rule.onNodeWithText("Notes App").assert(hasText("Через VPN"))
    }

    @Test
    fun rulesReachTheAccountsRoutingConfig() {
        TestGateway.signIn()
        open()
        fun routing() = TestGateway.call("GET", "api/uc/sync", token = SyncRepository.token, deviceId = SyncRepository.deviceId)
            .getAsJsonObject("custom_routing")
        fun excludesNotes(routing: JsonObject?) = routing?.getAsJsonArray("excluded_apps")?.any { it.asString == "org.example.notes" } == true
        rule.onNodeWithText("Notes App").performClick()
        // Each change saves the whole config in its own request, so the next change waits for this one to land
        waitFor { excludesNotes(routing()) }
        rule.onAllNodesWithText("⚡ Все мимо VPN")[1].performClick()
        waitFor { routing().let { it!!["sites_whitelist"].asBoolean && excludesNotes(it) } }
    }
}

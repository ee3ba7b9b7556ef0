package com.miderio.ucshield.ui.screens

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.AnyThreadToast
import com.miderio.ucshield.TestGateway
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.tunnel.UcTunnelManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

/** The sign-in screen as the app shows it, against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [AnyThreadToast::class])
class AuthScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private var signedIn = 0

    @Before
    fun freshDevice() {
        // A device the stand-in has not seen, so autoLogin finds no session unless the test makes one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "auth-${System.nanoTime()}")
        SyncRepository.clearAuth()
    }

    @After
    fun tunnelDown() {
        UcTunnelManager.disconnect()
        rule.waitUntil(5_000) { UcTunnelManager.status.value == TunnelStatus.DISCONNECTED }
        SyncRepository.clearAuth()
    }

    private fun show() = rule.setContent { AuthScreen(onAuthSuccess = { signedIn++ }) }
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun click(text: String) = rule.onNodeWithText(text, substring = true).performScrollTo().performClick()
    private fun field(i: Int) = rule.onAllNodes(hasSetTextAction())[i]
    private fun nextStarted(): Intent {
        var started: Intent? = null
        rule.waitUntil(10_000) { started = started ?: shadowOf(app).nextStartedActivity; started != null }
        return started!!
    }

    @Test
    fun signInWithTheBotsCode() {
        val uid = TestGateway.newUserId()
        show()
        field(0).performTextInput("12345")
        click("ВОЙТИ ПО КОДУ")
        rule.waitForIdle()
        assertEquals("Введите 6-значный код", ShadowToast.getTextOfLatestToast())
        assertEquals(0, signedIn)

        field(0).performTextClearance()
        field(0).performTextInput(TestGateway.botCode(uid))
        click("ВОЙТИ ПО КОДУ")
        rule.waitUntil(10_000) { signedIn == 1 }
        assertEquals(uid, SyncRepository.cachedProfile.value?.userId)
    }

    @Test
    fun signInThroughTheBotLinkWithATypedReferralCode() {
        val referrer = TestGateway.newUserId()
        val refToken = TestGateway.call("POST", "api/uc/auth/verify_code",
            mapOf("code" to TestGateway.botCode(referrer), "device_id" to "ref-$referrer"))["token"].asString
        show()
        click("Есть код приглашения")
        field(1).performTextInput("ref-$referrer")
        click("ВОЙТИ ЧЕРЕЗ TELEGRAM")

        val link = nextStarted().data.toString()
        assertTrue(link, link.startsWith(TestGateway.url + "bot?start="))
        val uid = TestGateway.newUserId()
        TestGateway.botStart(Uri.parse(link).getQueryParameter("start")!!, uid)
        rule.waitUntil(15_000) { signedIn == 1 }
        assertTrue(shown("Успешная авторизация!"))
        assertEquals(uid, runBlocking { SyncRepository.syncProfile() }.getOrThrow().userId)
        assertEquals(1, TestGateway.call("GET", "api/uc/sync", token = refToken, deviceId = "ref-$referrer")["ref_count"].asInt)
    }

    @Test
    fun sessionRestoredOnEntry() {
        val uid = TestGateway.signIn()
        SyncRepository.clearAuth()
        show()
        rule.waitUntil(10_000) { signedIn == 1 }
        assertEquals(uid, SyncRepository.cachedProfile.value?.userId)
    }

    @Test
    fun temporaryTunnelCountsDown() {
        ShadowVpnService.setPrepareResult(null) // the VPN permission is granted
        show()
        click("Включить доступ на 2 минуты")
        rule.waitUntil(10_000) { shown("Туннель для доступа в Telegram активен еще: 0") }
        rule.waitUntil(10_000) { shown("активен еще: 01:5") }
        assertTrue(shown("2-мин доступ активен"))
    }

    @Test
    fun updateBannerBeforeSignIn() {
        show()
        rule.waitUntil(10_000) { shown("Доступно обновление до v") }
        click("Доступно обновление до v")
        assertTrue(nextStarted().dataString!!.startsWith(TestGateway.url + "downloads/"))
    }
}

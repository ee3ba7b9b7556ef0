/*
 * Robolectric UI tests drive AboutDialog on a fixed phone-sized screen through three paths:
 * copying the version, the update check and download, and logging out. Each test composes the
 * dialog through the rule and clicks nodes by their labels. It then checks state outside the UI:
 * the clipboard, files in the cache directory, activities started on the shadowed application, the
 * tunnel status and the stored session. The update test changes TestGateway.backend.latestVersion
 * and puts it back in a finally block, because every other reader of the test backend shares that
 * value.
 */
package com.miderio.ucshield.ui.components

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.TestGateway
import com.miderio.ucshield.awaitText
import com.miderio.ucshield.data.ServerItem
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.TEST_CONFIG
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.tunnel.UcTunnelManager
import com.miderio.ucshield.tunnel.awaitThat
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AboutDialogTest {
    // Effects on the main thread, as in the app (the test's own dispatcher resumes them on OkHttp's)
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createComposeRule(Dispatchers.Main)
    /**
     * The dialog reads version data from this context, and the test observes the clipboard, the
     * cache directory and started activities through it.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun versionIsCopied() {
        rule.setContent { AboutDialog(onDismiss = {}) }
        // The dialog shows "v", the version name, then the code in parentheses. A name 1.2 and
        // code 7 give "v1.2 (7)", and the same string both finds the node and is compared with the
        // clip.
        val version = "v${getAppVersionName(app)} (${getAppVersionCode(app)})"
        rule.onNodeWithText("Версия $version").performClick()
        // The copied clip holds only the version part, without the "Версия" prefix in front of it.
        assertEquals(version, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun updateFoundShowsItsDetailsAndTheDownloadedApkIsOfferedForInstall() {
        // With package installs allowed on the shadow, the flow goes straight to the install step
        // rather than a permission request.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        rule.setContent { AboutDialog(onDismiss = {}) }
        // The stand-in at the app's own version (name and code from the manifest) reads as up to date
        val offered = TestGateway.backend.latestVersion
        // When the latest version equals the installed name, the check reports up to date. The
        // second check below needs the original value back, so finally restores it even if this
        // part fails.
        TestGateway.backend.latestVersion = getAppVersionName(app)
        try {
            rule.onNodeWithText("🔄 Проверить обновления").performClick()
            rule.awaitText("У вас установлена самая актуальная версия", substring = true)
            rule.onNodeWithText("Отлично").performClick()
        } finally { TestGateway.backend.latestVersion = offered }
        rule.onNodeWithText("🔄 Проверить обновления").performClick()
        // The second check finds a newer version and shows it as "v. <version>" along with its
        // change notes.
        rule.awaitText("v. $offered")
        rule.onNodeWithText("Стабильность соединения").assertExists()

        rule.onNodeWithText("Скачать обновление").performScrollTo().performClick()
        rule.awaitText("Установить обновление", timeoutMs = 30_000)
        // single() fails unless the download left exactly one .apk in the cache. Its first zip
        // entry is the name the backend served.
        val apk = app.cacheDir.listFiles { f -> f.name.endsWith(".apk") }!!.single()
        assertEquals("stand-in.txt", ZipInputStream(apk.inputStream()).use { it.nextEntry!!.name })
        // The installer is started on the file through the FileProvider, and again from the button
        // (Under the test rule the download ends on its IO thread, so the button can show before the start)
        var started: Intent? = null
        // Polling is needed because the install intent may start only after the button has
        // appeared.
        awaitThat { started = shadowOf(app).nextStartedActivity; started != null }
        val install = started!!
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.miderio.ucshield.fileprovider", install.data!!.authority)
        // The button starts a second install intent for the same content URI.
        rule.onNodeWithText("Установить обновление").performClick()
        assertEquals(install.data, shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun logOutDisconnectsAndClearsTheSession() {
        TestGateway.signIn()
        // Both configs are TEST_CONFIG, so the split setting does not matter. Waiting for
        // CONNECTED first gives logout a live tunnel to tear down.
        UcTunnelManager.connect(ServerItem("t-1", "Test", configSplitOn = TEST_CONFIG, configSplitOff = TEST_CONFIG))
        awaitThat { UcTunnelManager.status.value == TunnelStatus.CONNECTED }
        var loggedOut = false
        rule.setContent { AboutDialog(onDismiss = {}, onLogout = { loggedOut = true }) }
        rule.onNodeWithText("Выйти из аккаунта").performScrollTo().performClick()
        // The first click opens a confirmation, and this click confirms it.
        rule.onNodeWithText("Выйти").performClick()
        awaitThat { UcTunnelManager.status.value == TunnelStatus.DISCONNECTED }
        assertTrue(loggedOut)
        // Logout must do three things: call onLogout, clear the token and clear the cached
        // profile.
        assertNull(SyncRepository.getToken())
        assertNull(SyncRepository.cachedProfile.value)
    }
}

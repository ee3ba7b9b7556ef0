/*
 * UI tests run, against the test backend, the support chat, the support menu's diagnostic report,
 * the referral sheet and the in-app payment dialog, each on a signed-in user. Results are checked
 * through the backend's history, the clipboard, toasts, the started activities and the shadowed
 * WebView. Files the tests create go into the app cache directory. Auth is cleared after each
 * test.
 */
package com.miderio.ucshield.ui.components

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.AnyThreadToast
import com.miderio.ucshield.TestGateway
import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** The support menu and chat, the referral sheet and the payment dialog, against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [AnyThreadToast::class])
class SupportSheetsTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun signOut() = SyncRepository.clearAuth()

    /**
     * This waits up to ten seconds for an exact-text node to appear.
     */
    private fun awaitText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun supportChatShowsHistorySendsTextAndAnImage() {
        val uid = TestGateway.signIn()
        // The admin message is sent before the chat is composed, so it has to come in with the
        // history load.
        TestGateway.adminAction(uid, "send_msg", "Чем помочь?")
        rule.setContent { SupportChatSheet(onDismiss = {}) }
        awaitText("Чем помочь?")

        rule.onNode(hasSetTextAction()).performTextInput("Не работает VPN")
        rule.onNodeWithContentDescription("Отправить").performClick()
        // The message in the list, not the text still in the field: the send clears the field and any attachment
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Не работает VPN") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

        // A few fixed bytes are written to a cache file, and that file's Uri is returned to the
        // picker.
        val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10)
        val file = File(app.cacheDir, "shot.png").apply { writeBytes(bytes) }
        rule.onNodeWithContentDescription("Прикрепить фото").performClick()
        rule.waitForIdle()
        val activity = shadowOf(rule.activity)
        // The intent the attach button started is answered with RESULT_OK and the file's Uri as
        // data.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        awaitText("Изображение прикреплено")
        // The send button shows a spinner until the first message has gone out
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Отправить").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Отправить").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Скриншот").fetchSemanticsNodes().isNotEmpty() }
        // The last message's image URL is downloaded and must match the attached bytes exactly.
        val sent = runBlocking { SyncRepository.getSupportHistory() }.getOrThrow().messages.last()
        assertArrayEquals(bytes, URL(sent.imageUrl).readBytes())
    }

    @Test
    fun supportMenuSendsTheDiagnosticReportAndOpensTheChat() {
        TestGateway.signIn()
        // The counters record how many times each callback fires.
        var dismissed = 0
        var chatOpened = 0
        rule.setContent { SupportMenuSheet(onDismiss = { dismissed++ }, onOpenChat = { chatOpened++ }) }
        rule.onNodeWithText("Комментарий").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Не открывается сайт")
        rule.onNodeWithText("Отправить").performClick()
        // Sending the report dismisses the sheet once and shows a toast.
        rule.waitUntil(10_000) { dismissed == 1 }
        assertEquals("Спасибо! Лог что ли отправлен", ShadowToast.getTextOfLatestToast())

        rule.onNodeWithText("Чат в приложении").performClick()
        // Opening the chat dismisses the sheet again, so the totals are two dismissals and one
        // chat open.
        assertEquals(2 to 1, dismissed to chatOpened)
    }

    @Test
    fun referralSheetShowsAndCopiesTheLink() {
        TestGateway.signIn()
        // The signed-in profile's cached referral link is what the sheet must show and copy.
        val link = SyncRepository.cachedProfile.value!!.refLink!!
        rule.setContent { ReferralSheet(onDismiss = {}) }
        rule.onNodeWithText(link).assertExists()
        rule.onNodeWithContentDescription("Копировать").performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals(link, clipboard!!.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun paymentPageShownInAppAndOpenedInTheBrowser() {
        TestGateway.signIn()
        // A 30-unit payment through the given method returns the URL that the dialog loads.
        val url = runBlocking { SyncRepository.pay(30, "yoomoney").getOrThrow().paymentUrl!! }
        var closed = false
        rule.setContent { InAppPaymentDialog(url = url, onDismiss = { closed = true }) }
        rule.waitForIdle()
        // This is a depth-first search of a view tree for the first WebView. Every window root is
        // searched, because the dialog has its own window.
        fun find(v: android.view.View): WebView? =
            v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val web = WindowManagerGlobal.getInstance().windowViews.firstNotNullOf { find(it) }
        assertEquals(url, shadowOf(web).lastLoadedUrl)

        rule.onNodeWithContentDescription("В браузере").performClick()
        // The browser button starts an intent whose data is the same URL.
        assertEquals(url, shadowOf(app).nextStartedActivity.dataString)
        rule.onNodeWithContentDescription("Закрыть").performClick()
        // The close button must reach onDismiss.
        assertTrue(closed)
    }
}

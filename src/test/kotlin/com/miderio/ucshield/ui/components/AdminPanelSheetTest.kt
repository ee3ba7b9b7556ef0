/*
 * UI tests open AdminPanelSheet as an admin and compare what it shows with what the test backend
 * returns over direct admin calls. Before each test, the setup signs in with the admin id and
 * composes the sheet under a custom ActivityResultRegistry. That registry answers any launched
 * contract at once with the picked Uri, so picking an image needs no real activity. The private
 * helpers fall into two groups: some call the backend with the admin token or register fresh
 * users, and others wait up to ten seconds for a matcher or condition. The tests cover the
 * overview statistics, user search and account actions, server deployment and editing, and the
 * ticket workflow.
 */
package com.miderio.ucshield.ui.components

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.app.ActivityOptionsCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.miderio.ucshield.TestGateway
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.ui.theme.UcShieldTheme
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

/** The admin panel as the dashboard opens it for an admin, against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AdminPanelSheetTest {
    // Effects on the main thread, as in the app (the test's own dispatcher resumes them on OkHttp's).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>(Dispatchers.Main)
    /**
     * The registry returns this on every launch. It stays null until the ticket test sets it, so
     * an earlier launch yields no Uri.
     */
    private var picked: Uri? = null

    @Before
    fun open() {
        TestGateway.signIn(TestGateway.ADMIN_ID)
        // onLaunch skips the real contract and dispatches the result immediately with whatever
        // picked holds at that moment.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, picked)
            }
        }
        rule.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                override val activityResultRegistry = registry
            }) { UcShieldTheme { AdminPanelSheet(onDismiss = {}) } }
        }
    }

    /**
     * Clearing auth keeps the admin session from leaking into the next test's sign-in.
     */
    @After
    fun signOut() = SyncRepository.clearAuth()

    /**
     * These calls go to the backend directly, so tests can read server-side state and check it
     * against the UI.
     */
    private fun admin(method: String, path: String, body: Any? = null) = TestGateway.call(method, path, body, TestGateway.adminToken)
    private fun card(id: Long) = admin("GET", "api/uc/admin/user?query=$id")["user"].asJsonObject
    private fun servers() = admin("GET", "api/uc/admin/servers")["servers"].asJsonArray.map { it.asJsonObject }
    private fun thread(id: Long) = admin("GET", "api/uc/admin/ticket_messages?target_user_id=$id")
    /**
     * A user exists only after verifying a bot code for its id and device. The returned token lets
     * the test act as that user.
     */
    private fun register(id: Long) = TestGateway.call("POST", "api/uc/auth/verify_code",
        mapOf("code" to TestGateway.botCode(id, "u$id"), "device_id" to "d$id"))["token"].asString

    /**
     * This check only looks and never asserts: fetchSemanticsNodes gives an empty list when
     * nothing matches, which makes it usable inside waits.
     */
    private fun shows(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(m: SemanticsMatcher) = rule.waitUntil(10_000) { shows(m) }
    private fun waitFor(text: String) = waitFor(hasText(text))
    /**
     * waitForIdle before each check lets pending composition settle before the backend is polled
     * again.
     */
    private fun waitUntil(check: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); check() }
    /**
     * onLast takes the last match when a label appears more than once, for example as both a tab
     * and a button.
     */
    private fun click(text: String, substring: Boolean = false) = rule.onAllNodesWithText(text, substring).onLast().performClick()
    /**
     * Scrolling first reaches rows that are not yet on screen.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun overviewShowsTheStandInsNumbersAndServerStatus() {
        val ov = admin("GET", "api/uc/admin/overview")
        // A value counts only when a sibling node carries its title, so the same number elsewhere
        // on screen does not satisfy the wait.
        fun stat(title: String, value: String) = waitFor(hasText(value) and hasAnySibling(hasText(title)))
        stat("👥 Юзеров", ov["total_users"].asString)
        stat("🛡 Подписок", ov["active_subs"].asString)
        stat("🎫 Тикетов", ov["open_tickets"].asString)
        // The balance shows as whole roubles: 1234.9 becomes "1234 ₽".
        stat("💰 Баланс", "${ov["total_balance"].asDouble.toInt()} ₽")
        val srv = ov["servers_status"].asJsonArray[0].asJsonObject
        // An active server shows "●" and its ping, and an inactive one shows "● offline". Only the
        // first server in the list is checked.
        val state = if (srv["is_active"].asBoolean) "● ${srv["ping"].asString}" else "● offline"
        waitFor(hasText(srv["name"].asString) and hasAnySibling(hasText(state)))
    }

    @Test
    fun userFoundByChipAndByIdThenDaysBalanceAndBan() {
        val a = TestGateway.newUserId().also { register(it) }
        val b = TestGateway.newUserId().also { register(it) }
        // The overview loaded on open lists both as recent users.
        rule.onNodeWithText("🔄").performClick()
        waitFor("@u$b")
        click("@u$b")
        waitFor("ID $b 📋")
        // After the chip is tapped, the search field holds b's id. Replacing it with a's id and
        // searching must open a different card.
        rule.onNode(hasSetTextAction() and hasText("$b")).performTextReplacement("$a")
        click("Найти")
        waitFor("ID $a 📋")

        // Each action is checked twice, once in the card line and once in the backend record.
        tap("+30д")
        waitFor("💰 Баланс: 0.0 ₽ · ⏳ Дней: 30")
        assertEquals(30, card(a)["days_left"].asInt)
        tap("+150 ₽")
        waitFor("💰 Баланс: 150.0 ₽ · ⏳ Дней: 30")
        assertEquals(150.0, card(a)["balance"].asDouble, 0.0)
        tap("🔨 Забанить")
        waitFor("⛔ Заблокирован")
        waitFor("✅ Разбанить")
        assertEquals(true, card(a)["is_banned"].asBoolean)
    }

    @Test
    fun serverDeployedThroughTheFormToggledDescribedDeleted() {
        click("🖥 Серверы")
        waitFor(servers().first()["name"].asString)
        click("➕ ДОБАВИТЬ СЕРВЕР")
        // Counting servers before the empty submit proves that a form without host and password is
        // refused with a toast and adds nothing.
        val before = servers().size
        click("🚀 Развернуть")
        assertEquals("Заполните хост и пароль SSH", ShadowToast.getTextOfLatestToast())
        assertEquals(before, servers().size)

        // A name taken from the nanosecond clock keeps servers left by earlier runs from matching.
        val name = "T${System.nanoTime() % 100000}"
        rule.onNodeWithText("IP-адрес / Хост VPS").performTextReplacement("198.51.100.7")
        rule.onNodeWithText("SSH Пароль").performTextReplacement("secret")
        rule.onNodeWithText("Название").performTextReplacement(name)
        click("🚀 Развернуть")
        waitUntil { servers().any { it["name"].asString == name } }
        fun server(): JsonObject? = servers().firstOrNull { it["name"].asString == name }
        assertEquals("198.51.100.7", server()!!["host"].asString)
        // Rows of the lazy list exist only once scrolled into composition, so the row is brought
        // in before its buttons are looked up.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(name))

        // The new server's buttons are taken to be the last ones with this label.
        rule.onAllNodesWithText("Выключить").onLast().performClick()
        waitUntil { server()!!["is_active"].asBoolean.not() }
        waitFor(hasText("Включить"))

        rule.onAllNodesWithText("✏️").onLast().performClick()
        rule.onNode(hasSetTextAction() and hasText("Описание")).performTextReplacement("Узел теста")
        click("Сохранить")
        waitUntil { server()!!["description"].asString == "Узел теста" }
        waitFor("Узел теста")

        rule.onAllNodesWithText("🗑").onLast().performClick()
        click("Удалить")
        // Deletion counts as done when the backend no longer lists the server and its name has
        // left the screen.
        waitUntil { server() == null }
        rule.waitUntil(10_000) { !shows(hasText(name)) }
    }

    @Test
    fun ticketFilteredOpenedAnsweredWithTextAndImageThenClosed() {
        val uid = TestGateway.newUserId()
        // The ticket is created with the user's own token and device id, just as the app would
        // send it.
        TestGateway.call("POST", "api/uc/support/send", mapOf("message" to "Помогите $uid", "device_id" to "d$uid"), register(uid), "d$uid")
        click("🎫 Тикеты")
        waitFor("Помогите $uid")
        // The closed filter must hide the still-open ticket. Switching back to open lets the test
        // click the ticket.
        click("Закрытые", substring = true)
        rule.waitUntil(10_000) { !shows(hasText("Помогите $uid")) }
        click("Открытые", substring = true)
        click("Помогите $uid")
        waitFor("✅ Закрыть тикет")

        rule.onNode(hasSetTextAction()).performTextInput("Ответ $uid")
        click("Ответ")
        // The reply in the thread, not the text still in the field
        waitFor(hasText("Ответ $uid") and !hasSetTextAction())
        // The backend thread must end with the same reply text.
        assertEquals("Ответ $uid", thread(uid)["messages"].asJsonArray.last().asJsonObject["text"].asString)

        picked = Uri.parse("content://admin.test/shot.png")
        // The resolver serves a few fixed bytes for picked, so the sheet has something to read
        // once the registry returns the Uri.
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(byteArrayOf(-119, 80, 78, 71)) }
        rule.onNodeWithContentDescription("Image").performClick()
        waitFor("Изображение прикреплено")
        click("Ответ")
        // The upload is proven once the last message has a non-null image_url. The attachment note
        // then disappears from the screen.
        waitUntil { thread(uid)["messages"].asJsonArray.last().asJsonObject["image_url"]?.isJsonNull == false }
        rule.waitUntil(10_000) { !shows(hasText("Изображение прикреплено")) }

        click("✅ Закрыть тикет")
        // Closing the ticket sets the backend status to closed and returns the sheet to the ticket
        // list header.
        waitUntil { thread(uid)["ticket_status"].asString == "closed" }
        waitFor("Обращения пользователей")
    }
}

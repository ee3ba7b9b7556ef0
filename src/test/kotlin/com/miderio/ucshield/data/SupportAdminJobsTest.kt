/*
 * Exercises the support and admin calls of SyncRepository against the TestGateway backend, plus
 * the one-time reporting of new RU domains from RuAppsSplitTunneling. The support test uploads an
 * image and reads it back by URL before sending it in a message. The admin test moves between a
 * normal user and TestGateway.ADMIN_ID with signIn, because admin calls run under whichever user
 * signed in last. The report test wraps the backend handler to count requests and clears the
 * wrapper in finally.
 */
package com.miderio.ucshield.data

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.TestGateway
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.net.URL
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/** Support chat, the admin panel's calls and RU service reports through SyncRepository against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
class SupportAdminJobsTest {
    private val repo = SyncRepository

    @Test
    fun supportMessageWithAnImage() = runBlocking {
        TestGateway.signIn()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The content of these bytes does not matter; the test only checks that the same bytes
        // come back.
        val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 0, 13, 10, 26, 10)
        val file = File(context.cacheDir, "shot.png").apply { writeBytes(bytes) }

        val imageUrl = repo.uploadSupportImage(context, Uri.fromFile(file)).getOrThrow()
        // Reading the returned URL directly proves that the upload stored the exact bytes.
        assertArrayEquals(bytes, URL(imageUrl).readBytes())
        val ticketId = repo.sendSupportMessage("Не подключается", imageUrl).getOrThrow().ticketId

        val history = repo.getSupportHistory().getOrThrow()
        assertEquals(ticketId, history.ticketId)
        // A new user's history holds only this message, with sender, text and image URL as sent.
        val msg = history.messages.single()
        assertEquals(listOf("user", "Не подключается", imageUrl), listOf(msg.sender, msg.text, msg.imageUrl))
    }

    @Test
    fun adminOverviewUserActionServersAndTickets() = runBlocking {
        val uid = TestGateway.newUserId()
        TestGateway.signIn(uid, "reader$uid")
        repo.sendSupportMessage("Помогите с оплатой").getOrThrow()
        // An ordinary user is refused the admin overview.
        assertTrue("not an admin", repo.getAdminOverview().isFailure)

        TestGateway.signIn(TestGateway.ADMIN_ID)
        assertTrue(repo.cachedProfile.value!!.isAdmin)
        val overview = repo.getAdminOverview().getOrThrow()
        // Other tests may open tickets too, so only a lower bound of one open ticket is checked.
        assertTrue(overview.recentUsers.any { it.userId == uid } && overview.openTickets >= 1)

        // User search and an action
        assertEquals(uid, repo.getAdminUser("@reader$uid").getOrThrow().user?.userId)
        // The action returns the updated user; a user with no subscription reads exactly the 30
        // days added.
        assertEquals(30L, repo.executeAdminUserAction(uid, "add_days", 30).getOrThrow().user?.daysLeft)

        // Servers: add, then switch off
        val name = "Тест $uid"
        // The name carries the user id, so the single() lookups below find only this server among
        // those added by earlier runs.
        repo.addAdminServer(AdminServerAddRequest(host = "127.0.0.1", sshPassword = "secret", name = name)).getOrThrow()
        val added = repo.getAdminServers().getOrThrow().servers.single { it.name == name }
        assertTrue(added.isActive)
        // toggle flips isActive, so one call takes the new server from active to inactive.
        repo.executeAdminServerAction(added.id, "toggle").getOrThrow()
        assertFalse(repo.getAdminServers().getOrThrow().servers.single { it.name == name }.isActive)

        // Tickets: read, reply, close
        val ticket = repo.getAdminTickets().getOrThrow().tickets.single { it.userId == uid }
        // The ticket shows one unread message, and it is the user's message.
        assertEquals(listOf(1, "Помогите с оплатой"), listOf(ticket.unread, ticket.lastMsg))
        repo.replyAdminTicket(uid, "Проверьте баланс").getOrThrow()
        // Closing takes both the ticket id and the user id; afterwards the thread is closed and
        // holds the user's message, then the admin reply.
        assertEquals("ok", repo.adminCloseTicket(ticket.id, uid).getOrThrow().status)
        val thread = repo.getAdminTicketMessages(uid).getOrThrow()
        assertEquals("closed", thread.ticketStatus)
        assertEquals(listOf("user", "admin"), thread.messages.map { it.sender })

        // The user sees the reply and the days
        TestGateway.signIn(uid)
        assertEquals(30L, repo.cachedProfile.value!!.daysLeft)
        assertEquals("Проверьте баланс", repo.getSupportHistory().getOrThrow().messages.last().text)
    }

    @Test
    fun aNewRuDomainIsReportedOnce() {
        val domain = "shop-${UUID.randomUUID().toString().take(8)}.ru"
        val reports = AtomicInteger()
        // Counts report calls and passes every request on to the backend, so the backend still
        // records the domain.
        TestGateway.handler = HttpHandler { ex ->
            if (ex.requestURI.path.endsWith("/report-ru-service")) reports.incrementAndGet()
            TestGateway.backend.handle(ex)
        }
        // Marked as auto-detected already, so no name lookup leaves this machine; the report still goes
        RuAppsSplitTunneling.autoDetectedRuDomains.add(domain)
        try {
            // Called twice for the same domain; only one report may go out.
            RuAppsSplitTunneling.checkAndAutoDetectRuDomain(domain)
            RuAppsSplitTunneling.checkAndAutoDetectRuDomain(domain)
            // Waits up to about five seconds for the first report, then 300 ms more, so a late
            // duplicate would still be counted.
            for (i in 0 until 50) if (reports.get() == 0) Thread.sleep(100)
            Thread.sleep(300)
            assertEquals(1, reports.get())
        } finally {
            TestGateway.handler = null
        }
        // It was this domain: the backend knows it already
        val again = TestGateway.call("POST", "api/uc/report-ru-service", mapOf("item" to domain, "type" to "site", "platform" to "android"))
        assertFalse(again["inserted"].asBoolean)
    }
}

/*
 * Checks SyncRepository's helpers for version comparison and error-text sanitizing, how the
 * routing mode is stored and migrated, and how executeWithFailover handles server errors. The
 * private members getPrefs and loadRoutingMode are reached by reflection, so the stored
 * preferences can be edited and read again directly.
 */
package com.miderio.ucshield.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.TestGateway
import com.miderio.ucshield.tunnel.RoutingMode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.HttpException
import java.util.concurrent.atomic.AtomicInteger

@RunWith(AndroidJUnit4::class)
class SyncRepositoryTest {
    /**
     * Drops any custom handler after each test, so later requests reach the normal backend.
     */
    @After
    fun tearDown() {
        TestGateway.handler = null
    }

    @Test
    fun versionCompare() {
        assertTrue(SyncRepository.isVersionNewer("1.6.3", "1.6.2"))
        // A leading v is ignored: v2.0 reads as 2.0, which is newer than 1.9.9.
        assertTrue(SyncRepository.isVersionNewer("v2.0", "1.9.9"))
        assertTrue(SyncRepository.isVersionNewer("1.6.0.1", "1.6"))
        assertFalse(SyncRepository.isVersionNewer("1.6", "1.6.0"))
        assertFalse(SyncRepository.isVersionNewer("1.5.9", "1.6.0"))
        // A null version is not newer than 1.0.
        assertFalse(SyncRepository.isVersionNewer(null, "1.0"))
        // A part that is not a plain number is dropped: "1.7-beta" reads as [1]
        assertFalse(SyncRepository.isVersionNewer("1.7-beta", "1.6"))
    }

    @Test
    fun errorMessagesHideAddressesAndNetworkDetails() {
        val hidden = "Ошибка соединения с узлом SHIELD"
        // Connection failures, URLs and timeouts, in any letter case, all map to one generic text;
        // so does a null error.
        assertEquals(hidden, SyncRepository.sanitizeErrorMessage(Exception("failed to connect to /10.0.0.1:443")))
        assertEquals(hidden, SyncRepository.sanitizeErrorMessage(Exception("GET https://gw.example/api failed")))
        assertEquals(hidden, SyncRepository.sanitizeErrorMessage(Exception("Read TIMEOUT")))
        assertEquals(hidden, SyncRepository.sanitizeErrorMessage(null))
        // A message without network details passes through unchanged.
        assertEquals("Неверный код", SyncRepository.sanitizeErrorMessage(Exception("Неверный код")))
    }

    @Test
    fun routingModeIsStoredAndLegacyFlagMigrates() {
        // Setting a mode updates the flow and the stored value together; GAMING_ONLY still counts
        // as split tunneling.
        SyncRepository.setRoutingMode(RoutingMode.GAMING_ONLY)
        assertEquals(RoutingMode.GAMING_ONLY, SyncRepository.routingMode.value)
        assertEquals(RoutingMode.GAMING_ONLY, loadRoutingMode())
        assertTrue(SyncRepository.isSplitTunnelingEnabled())

        // An install from before routing modes kept only the split-tunnel flag
        prefs().edit().remove("routing_mode").putBoolean("split_tunnel_enabled", false).commit()
        // With no stored mode, a stored false split-tunnel flag reads as FULL_VPN.
        assertEquals(RoutingMode.FULL_VPN, loadRoutingMode())
        prefs().edit().remove("routing_mode").remove("split_tunnel_enabled").commit()
        // With neither key stored the mode defaults to SMART_RU, and so does an unknown mode name.
        assertEquals(RoutingMode.SMART_RU, loadRoutingMode())
        prefs().edit().putString("routing_mode", "NO_SUCH_MODE").commit()
        assertEquals(RoutingMode.SMART_RU, loadRoutingMode())
        // Puts the shared mode back to the default for later tests.
        SyncRepository.setRoutingMode(RoutingMode.SMART_RU)
    }

    // SyncRepository keeps the preferences of the context it was first used in, maybe another test's
    private fun prefs() = SyncRepository::class.java.getDeclaredMethod("getPrefs").apply { isAccessible = true }
        .invoke(SyncRepository) as android.content.SharedPreferences

    /**
     * Calls the private loader, so the mode is read from storage and not from the in-memory flow.
     */
    private fun loadRoutingMode(): RoutingMode =
        SyncRepository::class.java.getDeclaredMethod("loadRoutingMode").apply { isAccessible = true }
            .invoke(SyncRepository) as RoutingMode

    @Test
    fun failoverMovesOnAfter5xxAndThrows4xxAtOnce() = runBlocking {
        val hits = AtomicInteger()
        TestGateway.handler = com.sun.net.httpserver.HttpHandler { ex ->
            val body = """{"latest_app_version":"9.9.9"}""".toByteArray()
            // The first request gets a 502, and every later request a 200 with the version body.
            if (hits.incrementAndGet() == 1) {
                ex.sendResponseHeaders(502, -1)
            } else {
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.write(body)
            }
            ex.close()
        }
        // After the 502 the call moves on and returns the second answer, so exactly two requests
        // arrive.
        val res = SyncRepository.executeWithFailover { it.getAppVersion() }
        assertEquals("9.9.9", res.latestAppVersion)
        assertEquals(2, hits.get())

        hits.set(0)
        TestGateway.handler = com.sun.net.httpserver.HttpHandler { ex ->
            hits.incrementAndGet()
            ex.sendResponseHeaders(404, -1)
            ex.close()
        }
        // A 404 is thrown to the caller as an HttpException after one request, with no retry.
        try {
            SyncRepository.executeWithFailover { it.getAppVersion() }
            fail("a 4xx must be thrown")
        } catch (e: HttpException) {
            assertEquals(404, e.code())
        }
        assertEquals(1, hits.get())
    }
}

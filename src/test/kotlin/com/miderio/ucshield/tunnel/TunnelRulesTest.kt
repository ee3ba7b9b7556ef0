/*
 * Tests the routing rules of the tunnel package: IpRangeSplitter's CIDR arithmetic, how
 * RuAppsSplitTunneling rewrites a config for each routing mode, import and export of custom rules,
 * per-app bypass decisions and one-time reports of RU apps. It also covers ServerPingChecker's
 * probes and its host lookup by name, and when SubExpirationNotifier posts. RuAppsSplitTunneling
 * and SyncRepository are shared objects, so tearDown resets them after each test: custom rules
 * cleared, SMART_RU as both the custom base and the routing mode, and no custom handler.
 */
package com.miderio.ucshield.tunnel

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.TestGateway
import com.miderio.ucshield.data.ReportRuServiceRequest
import com.miderio.ucshield.data.ServerItem
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.RoutingMode.CUSTOM
import com.miderio.ucshield.tunnel.RoutingMode.FULL_VPN
import com.miderio.ucshield.tunnel.RoutingMode.GAMING_ONLY
import com.miderio.ucshield.tunnel.RoutingMode.SMART_RU
import com.sun.net.httpserver.HttpHandler
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TunnelRulesTest {
    private val rules = RuAppsSplitTunneling

    @After
    fun tearDown() {
        TestGateway.handler = null
        rules.clearCustomRules()
        rules.activateCustomMode(SMART_RU.name)
        SyncRepository.setRoutingMode(SMART_RU)
    }

    @Test
    fun ipRangeSplitter() {
        val s = IpRangeSplitter
        fun ip(a: String) = s.ipToLong(a)
        assertEquals(ip("10.1.2.0") to ip("10.1.2.255"), s.cidrToRange("10.1.2.3/24"))
        assertEquals(ip("192.0.2.7") to ip("192.0.2.7"), s.cidrToRange("192.0.2.7"))
        // /0 covers the whole IPv4 space, from 0 to 0xFFFFFFFF, and a prefix above 32 is rejected
        // with null.
        assertEquals(0L to 0xFFFFFFFFL, s.cidrToRange("0.0.0.0/0"))
        assertNull(s.cidrToRange("10.0.0.0/33"))
        // Overlapping and adjacent ranges merge, whatever their order
        assertEquals(listOf(0L to 20L, 30L to 40L), s.mergeRanges(listOf(30L to 40L, 10L to 20L, 0L to 9L, 15L to 18L)))
        // Removing 10..20 and 50..120 from 0..100 leaves 0..9 and 21..49; the part of 50..120
        // beyond 100 simply falls away.
        assertEquals(listOf(0L to 9L, 21L to 49L), s.subtractRanges(listOf(0L to 100L), listOf(10L to 20L, 50L to 120L)))
        // Each block is the largest aligned power of two that fits: .1 alone, .2 to .3, .4 to .5,
        // then .6 alone.
        assertEquals(listOf("10.0.0.1/32", "10.0.0.2/31", "10.0.0.4/31", "10.0.0.6/32"), s.rangeToCidrs(ip("10.0.0.1"), ip("10.0.0.6")))

        // With nothing to exclude, the route stays the full default route.
        assertEquals("0.0.0.0/0", s.excludeIpsFromDefaultRoute(emptyList()))
        assertEquals("0.0.0.0/5, 8.0.0.0/7, 11.0.0.0/8, 12.0.0.0/6, 16.0.0.0/4, 32.0.0.0/3, 64.0.0.0/2, 128.0.0.0/1",
            s.excludeIpsFromDefaultRoute(listOf("10.0.0.0/8", "10.128.0.0/9")))
        // A range holding a protected DNS server stays in the tunnel
        assertEquals("0.0.0.0/1", s.excludeIpsFromDefaultRoute(listOf("128.0.0.0/1", "1.1.1.0/24")))
        // More than 60 blocks fall back to the whole space
        assertEquals("0.0.0.0/0", s.excludeIpsFromDefaultRoute((0 until 40).map { "192.0.${it * 2}.1/32" }))
    }

    @Test
    fun processConfigPerRoutingMode() {
        // Runs processConfig and splits the result into lines, so each assertion can look at one
        // line by position.
        fun lines(mode: RoutingMode, dns: String? = null, config: String = TEST_CONFIG) = rules.processConfig(config, mode, dns).lines()

        val smart = lines(SMART_RU, "1.1.1.1, 1.0.0.1")
        assertEquals("[Interface]", smart[0])
        // In SMART_RU the line right after [Interface] lists the excluded apps: the app's own two
        // packages and RU packages.
        val excluded = smart[1].removePrefix("ExcludedApplications = ").split(", ")
        assertTrue(excluded.containsAll(listOf("com.miderio.ucshield", "app.ucshield.vpn", "ru.sberbankmobile")))
        // Only one Applications line remains, so the ExcludedApplications line from TEST_CONFIG is
        // replaced, not kept beside the new one.
        assertEquals(1, smart.count { it.contains("Applications") })
        // The DNS passed in replaces the config's own DNS line.
        assertTrue("DNS = 1.1.1.1, 1.0.0.1" in smart && smart.none { it.contains("192.0.2.53") })
        assertTrue("AllowedIPs = 0.0.0.0/0" in smart)

        // GAMING_ONLY works the other way round: only the gaming and AI packages are included.
        assertEquals("IncludedApplications = " + rules.GAMING_AND_AI_PACKAGES.joinToString(", "), lines(GAMING_ONLY)[1])
        // FULL_VPN excludes only the app's own two packages; when the config has no DNS line, the
        // given DNS is added as the next line.
        assertEquals(listOf("[Interface]", "ExcludedApplications = com.miderio.ucshield, app.ucshield.vpn", "DNS = 192.0.2.99"),
            lines(FULL_VPN, "192.0.2.99", TEST_CONFIG.replace("DNS = 192.0.2.53\n", "")).take(3))

        // With the whitelist on and nothing chosen, only the app's own package is included; once
        // one app is kept in the tunnel, that app alone is listed.
        rules.setCustomWhitelistMode(true)
        assertEquals("IncludedApplications = com.miderio.ucshield", lines(CUSTOM)[1])
        rules.setAppBypassed("org.example.game", false)
        assertEquals("IncludedApplications = org.example.game", lines(CUSTOM)[1])
        // Blacklist over a FULL_VPN base: an app kept in the tunnel leaves all the others in it too
        rules.setCustomWhitelistMode(false)
        rules.activateCustomMode(FULL_VPN.name)
        assertEquals("ExcludedApplications = com.miderio.ucshield, app.ucshield.vpn", lines(CUSTOM)[1])

        // This input has no [Interface] section and comes back exactly as given.
        assertEquals("[Peer]\nAllowedIPs = ::/0", rules.processConfig("[Peer]\nAllowedIPs = ::/0", SMART_RU))
    }

    @Test
    fun rulesExportImportMergeAndInvalidJson() {
        // Importing switches the routing mode to CUSTOM; the reimport below shows that package
        // names are trimmed and domains lowercased.
        assertTrue(rules.importRulesJson("""{"apps_whitelist":false,"sites_whitelist":false,"apps":[" org.example.one "],"sites":["Shop.Example"]}""", false))
        assertEquals(CUSTOM, SyncRepository.routingMode.value)
        // Exporting, clearing and importing again must give back the same sets.
        val exported = rules.exportRulesJson()
        rules.clearCustomRules()
        assertTrue(rules.importRulesJson(exported, false))
        assertEquals(setOf("org.example.one"), rules.customExcluded.value)
        assertEquals(setOf("shop.example"), rules.customDirectDomains.value)

        // With true the import merges: the new app and site are added to the existing sets.
        assertTrue(rules.importRulesJson("""{"apps":["org.example.two"],"sites":["news.example"]}""", true))
        assertEquals(setOf("org.example.one", "org.example.two"), rules.customExcluded.value)
        assertEquals(setOf("shop.example", "news.example"), rules.customDirectDomains.value)

        // Replacing with a whitelist replaces the included apps; the excluded ones stay
        assertTrue(rules.importRulesJson("""{"apps_whitelist":true,"apps":["org.example.three"]}""", false))
        assertTrue(rules.customIsWhitelist.value)
        assertEquals(setOf("org.example.three"), rules.customIncluded.value)
        assertEquals(setOf("org.example.one", "org.example.two"), rules.customExcluded.value)
        // A replacing import without sites empties the direct domains.
        assertEquals(emptySet<String>(), rules.customDirectDomains.value)

        // Text that is not JSON is rejected, and the rules stay as they were.
        assertFalse(rules.importRulesJson("not json", true))
        assertEquals(setOf("org.example.three"), rules.customIncluded.value)
    }

    @Test
    fun appBypassAcrossModesAndWhitelist() {
        val ru = "ru.sberbankmobile"
        val game = "com.supercell.brawlstars"
        val other = "org.example.app"
        // The app's own package bypasses the tunnel in every mode.
        RoutingMode.values().forEach { assertTrue(rules.isAppBypassed("com.miderio.ucshield", mode = it)) }
        // FULL_VPN keeps other apps in the tunnel; GAMING_ONLY bypasses everything but games;
        // SMART_RU bypasses RU apps, including a package named ru.example.shop.
        assertFalse(rules.isAppBypassed(ru, mode = FULL_VPN))
        assertFalse(rules.isAppBypassed(game, mode = GAMING_ONLY))
        assertTrue(rules.isAppBypassed(other, mode = GAMING_ONLY))
        assertTrue(rules.isAppBypassed(ru, mode = SMART_RU))
        assertTrue(rules.isAppBypassed("ru.example.shop", mode = SMART_RU))
        assertFalse(rules.isAppBypassed(other, mode = SMART_RU))

        // Blacklist: the user's choices first, the base mode for the rest
        rules.setAppBypassed(other, true)
        rules.setAppBypassed(ru, false)
        assertTrue(rules.isAppBypassed(other, mode = CUSTOM))
        assertFalse(rules.isAppBypassed(ru, mode = CUSTOM))
        // The user made no choice for this app, so the SMART_RU base decides and it bypasses.
        assertTrue(rules.isAppBypassed("ru.example.shop", mode = CUSTOM))
        // With GAMING_ONLY as the base, games stay in the tunnel and other apps without a user
        // choice go around it.
        rules.activateCustomMode(GAMING_ONLY.name)
        assertFalse(rules.isAppBypassed(game, mode = CUSTOM))
        assertTrue(rules.isAppBypassed("org.example.other", mode = CUSTOM))

        // Whitelist: only the included apps use the tunnel
        rules.setCustomWhitelistMode(true)
        // The RU app, set earlier to stay in the tunnel, is included and stays in; the game, not
        // included, now bypasses.
        assertFalse(rules.isAppBypassed(ru, mode = CUSTOM))
        assertTrue(rules.isAppBypassed(game, mode = CUSTOM))
    }

    @Test
    fun newRuAppIsReportedOnce() {
        val reports = CopyOnWriteArrayList<ReportRuServiceRequest>()
        // Records the body of each report and answers ok to every request.
        TestGateway.handler = HttpHandler { ex ->
            if (ex.requestURI.path.endsWith("report-ru-service")) {
                reports += SyncRepository.gson.fromJson(ex.requestBody.reader().readText(), ReportRuServiceRequest::class.java)
            }
            val body = """{"status":"ok"}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.write(body)
            ex.close()
        }
        // Two calls for the same unknown app and one for a system package must produce a single
        // report, named by label and package.
        rules.checkAndReportUnknownRuApp("org.example.shop", "Магазин")
        rules.checkAndReportUnknownRuApp("org.example.shop", "Магазин")
        rules.checkAndReportUnknownRuApp("com.android.settings")
        // awaitThat waits for the first report; the extra 300 ms gives any duplicate time to
        // arrive before the list is compared.
        awaitThat { reports.isNotEmpty() }
        Thread.sleep(300)
        assertEquals(listOf(ReportRuServiceRequest("Магазин (org.example.shop)", "app", "android")), reports)
    }

    @Test
    fun serverPingOnlineAndOffline() = runBlocking {
        // Port 0 lets the system pick a free port, and the open socket gives the probe a reachable
        // target.
        ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).use { socket ->
            val on = ServerPingChecker.checkServerPing(ServerItem("ping-on", "Test", targetHost = "127.0.0.1", targetPort = socket.localPort))
            assertTrue(on.isOnline && on.pingMs!! >= 15)
        }
        // A closed port on 127.0.0.1 still reads online (the host answers), so: a host no probe reaches
        val off = ServerPingChecker.checkServerPing(ServerItem("ping-off", "Test", targetHost = "[::zz]", targetPort = 9))
        // An unreachable host is offline with no ping, and the same result is published in
        // pingResults under the server id.
        assertFalse(off.isOnline)
        assertNull(off.pingMs)
        assertEquals(off, ServerPingChecker.pingResults.value["ping-off"])

        // A server without a target host goes by its country's name, two letters only as a word of their own
        fun host(name: String) = ServerPingChecker.resolveTargetHostAndPort(ServerItem("named", name)).first
        assertEquals("203.0.113.5", host("Finland"))
        assertEquals("203.0.113.3", host("Sweden"))
        // NL counts because a hyphen separates it from the digits.
        assertEquals("203.0.113.1", host("NL-2"))
    }

    @Test
    fun expiryNotificationOncePerSubscriptionEndAndBucket() {
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        val nm = context.getSystemService(android.app.NotificationManager::class.java)!!
        val shadow = org.robolectric.Shadows.shadowOf(nm)
        // Times are in epoch seconds, the unit passed as subscriptionEnd.
        val now = System.currentTimeMillis() / 1000
        fun posted(end: Long, active: Boolean = true, autoRenew: Boolean = false): Boolean {
            // Each check starts with no notifications, so the result shows whether this call
            // posted one.
            nm.cancelAll()
            SubExpirationNotifier.checkAndNotify(context, subscriptionEnd = end, subscriptionActive = active, autoRenew = autoRenew)
            return shadow.allNotifications.isNotEmpty()
        }
        val end = now + 2 * 86400
        // An end two days away posts once; the same end does not post again.
        assertTrue(posted(end))
        assertFalse(posted(end))
        // A renewed end time starts afresh; auto-renew, an inactive or a far end posts nothing
        assertFalse(posted(end + 60, autoRenew = true))
        assertFalse(posted(end + 60, active = false))
        // An end 30 days away is too far off to warn about.
        assertFalse(posted(now + 30 * 86400))
        assertTrue(posted(end + 60))
        // An end only hours away falls in a tighter bucket, with its own text
        val soon = now + 2 * 3600
        assertTrue(posted(soon))
        assertTrue(shadow.allNotifications.single().extras.getCharSequence("android.text").toString().contains("3 часа"))
        assertFalse(posted(soon))
    }
}

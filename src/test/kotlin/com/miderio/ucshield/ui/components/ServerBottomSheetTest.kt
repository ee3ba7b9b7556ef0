/*
 * ServerBottomSheetTest lists the signed-in profile's servers plus one unreachable entry in
 * ServerBottomSheet. It waits for the pings, then checks that each reachable server is online with
 * its measured milliseconds shown. Finally it checks that tapping a row reports the server and
 * stores its id.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.TestGateway
import com.miderio.ucshield.awaitText
import com.miderio.ucshield.data.ServerItem
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.ServerPingChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ServerBottomSheetTest {
    // Effects on the main thread, as in the app (the test's own dispatcher resumes them on OkHttp's)
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createComposeRule(Dispatchers.Main)

    @After
    fun signOut() = SyncRepository.clearAuth()

    @Test
    fun rowsShowTheMeasuredPingAndTheChoiceIsStored() {
        TestGateway.signIn()
        // The stand-in's servers listen on its port; the last one is a host no probe reaches
        val standIn = SyncRepository.cachedProfile.value!!.servers!!
        val servers = standIn + ServerItem("far-1", "Недоступный", targetHost = "[::zz]", targetPort = 9)
        var chosen: ServerItem? = null
        // The first server is passed as the current selection, and the callback captures whatever
        // row is tapped.
        rule.setContent { ServerBottomSheet(servers, standIn[0].id, onSelectServer = { chosen = it }, onDismiss = {}) }
        // "Офлайн" appears once the unreachable entry's probe has failed, and that serves as the
        // sign that pinging has finished.
        rule.awaitText("Офлайн", timeoutMs = 30_000)
        for (s in standIn) {
            // ServerPingChecker.pingResults is keyed by server id, and each of the profile's
            // servers must have an entry.
            val ping = ServerPingChecker.pingResults.value[s.id]!!
            assertTrue(ping.isOnline)
            assertTrue(rule.onAllNodesWithText("${ping.pingMs} мс").fetchSemanticsNodes().isNotEmpty())
        }

        rule.onNodeWithText(standIn[1].name).performClick()
        assertEquals(standIn[1], chosen)
        // Choosing a server both calls onSelectServer and persists its id as the selected server.
        assertEquals(standIn[1].id, SyncRepository.getSelectedServerId())
    }
}

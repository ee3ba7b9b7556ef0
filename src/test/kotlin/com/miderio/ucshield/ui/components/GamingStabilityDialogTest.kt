/*
 * GamingStabilityDialogTest runs a one-minute measurement against a probe address held in the
 * ucshield.probe system property. It points the probe at a closed port halfway through, then reads
 * the average and maximum ping and the loss percentage from the on-screen texts. The property is
 * restored in a finally block.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.miderio.ucshield.awaitText
import java.net.ServerSocket
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GamingStabilityDialogTest {
    // The test's own effect dispatcher: the dialog's 500 ms pauses pass on the test clock
    @get:Rule
    val rule = createComposeRule()

    /**
     * An empty substring matches every node that has text. Nodes without a Text property
     * contribute nothing, and the rest are flattened into plain strings.
     */
    private fun texts() = rule.onAllNodesWithText("", substring = true).fetchSemanticsNodes()
        .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }

    @Test
    fun shortRunReportsAveragePingAndLossAgainstTheProbe() {
        val probe = System.getProperty("ucshield.probe")!!
        try {
            rule.setContent { GamingStabilityDialog(onDismiss = {}) }
            rule.onNodeWithText("1 мин").performClick()
            rule.onNodeWithText("🚀 Начать проверку").performClick()
            rule.awaitText("Идёт замер туннеля...")
            // Half the minute against the listening probe, then against a closed port
            val half = System.currentTimeMillis() + 30_000
            rule.waitUntil(35_000) { System.currentTimeMillis() > half }
            // ServerSocket(0) takes a free port and closes it on leaving use, so nothing listens
            // on that port and the remaining probes fail.
            System.setProperty("ucshield.probe", "127.0.0.1:" + ServerSocket(0).use { it.localPort })
            rule.awaitText("Тест завершён!", timeoutMs = 45_000)

            // The result line has the form "avg / max мс", so "42 / 90 мс" gives avg 42 and max
            // 90.
            val (avg, max) = texts().first { Regex("\\d+ / \\d+ мс").matches(it) }.removeSuffix(" мс").split(" / ").map { it.toLong() }
            assertTrue(avg <= max)
            // A loss such as "12,5%" becomes 12.5. It must lie strictly between 0 and 100, because
            // part of the run succeeded and part failed.
            val loss = texts().first { Regex("[\\d.,]+%").matches(it) }.trimEnd('%').replace(',', '.').toDouble()
            assertTrue("loss $loss", loss > 0.0 && loss < 100.0)
            rule.awaitText("ОБНАРУЖЕНЫ ЗАВИСАНИЯ", substring = true)
        } finally {
            System.setProperty("ucshield.probe", probe)
        }
    }
}

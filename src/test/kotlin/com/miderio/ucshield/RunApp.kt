package com.miderio.ucshield

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs MainActivity under Robolectric, taps the texts it is given, prints what the
 * screen shows and leaves a screenshot after each step. Without -Ducshield.gateway the backend
 * stand-in starts in-process and the gateway and probe point at it (TestUcApplication).
 *   mvn -q test -Dtest=RunApp                        -> target/screenshots/run-0.png
 *   mvn -q test -Dtest=RunApp -Dclicks='Text 1;Text 2' -> run-0.png, run-1.png, run-2.png
 * Excluded from the normal test run (see surefire <excludes> in pom.xml).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RunApp {
    // Effects on the main thread, as in the app
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(Dispatchers.Main)

    @Test
    fun run() {
        val clicks = System.getProperty("clicks").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        shot(0)
        clicks.forEachIndexed { i, text ->
            println("RunApp: click \"$text\"")
            rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true)[0].performClick()
            rule.waitForIdle()
            shot(i + 1)
        }
    }

    private fun shot(i: Int) {
        // Lets network replies arrive and the screen settle
        repeat(20) { rule.waitForIdle(); Thread.sleep(50) }
        println(rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        val f = Screenshots.save(Screenshots.captureWindows(), "run-$i.png")
        println("RunApp: screenshot $f")
    }
}

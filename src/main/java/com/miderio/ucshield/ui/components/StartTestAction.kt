/*
 * Sets the shared test state to RUNNING; repeated calls leave it unchanged.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class StartTestAction(
    private val testState: MutableState<GameTestState>
) : () -> Unit {
    override fun invoke() {
        testState.value = GameTestState.RUNNING
    }
}

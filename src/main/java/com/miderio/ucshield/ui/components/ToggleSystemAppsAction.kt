/*
 * Flips the system-apps visibility flag, reading the current state on each call instead of a
 * captured value.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class ToggleSystemAppsAction(
    private val showSystemApps: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSystemApps.value = !showSystemApps.value
    }
}

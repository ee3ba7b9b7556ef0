/*
 * Callable that sets a shared Compose tab index to 1 on each call, usable as a click handler.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

private class ActiveTabOneSetter(
    private val activeTabState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        activeTabState.value = 1
    }
}

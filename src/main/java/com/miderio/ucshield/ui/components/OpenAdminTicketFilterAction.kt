/*
 * Click handler that sets the shared admin ticket filter state to "open", so readers of that state
 * recompose.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class OpenAdminTicketFilterAction(
    private val currentAdminTicketFilter: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        currentAdminTicketFilter.value = "open"
    }
}

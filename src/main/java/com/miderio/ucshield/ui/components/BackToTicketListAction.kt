package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminTicketItem

/**
 * The conversation's back button: clearing the selection brings the ticket list back.
 */
internal class BackToTicketListAction(
    private val selectedTicketUser: MutableState<AdminTicketItem?>,
) : () -> Unit {
    override fun invoke() {
        selectedTicketUser.value = null
    }
}

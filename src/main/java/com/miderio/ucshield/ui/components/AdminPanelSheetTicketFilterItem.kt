/*
 * Two filter chips above the ticket list, labelled with the open and closed counts passed in by
 * the caller. The open chip is selected only when the filter equals "open", and the closed chip
 * for any other value, so exactly one chip is always selected. Taps go to action objects that
 * receive the same filter state.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The open/closed filter of the ticket list, each with its count.
 */
@Composable
internal fun LazyItemScope.AdminPanelSheetTicketFilterItem(
    currentAdminTicketFilter: MutableState<String>,
    openCount: Int,
    closedCount: Int
) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(
            selected = currentAdminTicketFilter.value == "open",
            onClick = OpenAdminTicketFilterAction(currentAdminTicketFilter),
            label = { Text("Открытые ($openCount)", fontSize = 12.sp) }
        )
        // This tests != "open" rather than equality with a closed value, so an empty or unknown
        // filter highlights the closed chip.
        FilterChip(
            selected = currentAdminTicketFilter.value != "open",
            onClick = ClosedAdminTicketFilterAction(currentAdminTicketFilter),
            label = { Text("Закрытые ($closedCount)", fontSize = 12.sp) }
        )
    }
}

/*
 * Renders the admin overview as one row of four equally weighted stat cards, reading two
 * MutableState holders that the caller owns and updates. Because both states are read during
 * composition, a change to either one recomposes the row. While loading, every card shows "...";
 * otherwise each card shows its field of the response, and a null response counts as zero.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.ui.theme.AppTheme

// Row of overview stat cards in the admin panel; shows "..." while the overview is loading.
internal class AdminOverviewStatsItem(
    private val overviewData: MutableState<AdminOverviewResponse?>,
    private val isLoadingOverview: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The response is read once so that all four cards show values from the same snapshot.
        val ov = overviewData.value

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The loading flag wins over data: while it is true, an older response that is still
            // held is not shown.
            val isLoading = isLoadingOverview.value
            AdminStatCard(
                "\ud83d\udc65 \u042e\u0437\u0435\u0440\u043e\u0432",
                if (isLoading) "..." else (ov?.totalUsers ?: 0).toString(),
                modifier = Modifier.weight(1f)
            )
            AdminStatCard(
                "\ud83d\udee1 \u041f\u043e\u0434\u043f\u0438\u0441\u043e\u043a",
                if (isLoading) "..." else (ov?.activeSubs ?: 0).toString(),
                AppTheme.colors.accentGreen,
                Modifier.weight(1f)
            )
            // The colour depends only on ov, not on the loading flag, so a held response with
            // openTickets above zero keeps the highlight even while "..." is shown.
            AdminStatCard(
                "\ud83c\udfab \u0422\u0438\u043a\u0435\u0442\u043e\u0432",
                if (isLoading) "..." else (ov?.openTickets ?: 0).toString(),
                // Highlight open tickets in orange
                if (ov != null && ov.openTickets > 0) Color(0xFFFF9800) else AppTheme.colors.textPrimary,
                Modifier.weight(1f)
            )
            // toInt truncates toward zero, so a balance of 1234.99 shows as 1234 followed by the
            // ruble sign.
            AdminStatCard(
                "\ud83d\udcb0 \u0411\u0430\u043b\u0430\u043d\u0441",
                if (!isLoading) "${(ov?.totalBalance ?: 0.0).toInt()} \u20bd" else "...",
                Color(0xFFFFD700),
                Modifier.weight(1f)
            )
        }
    }
}

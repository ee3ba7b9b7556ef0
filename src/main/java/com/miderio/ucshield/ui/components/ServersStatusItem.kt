/*
 * Renders a rounded, bordered panel of server statuses inside a lazy list item, reading the list
 * from shared overview state that may still be null. When there are no servers, nothing is emitted
 * and the item takes no space. Otherwise a heading sits above a horizontal lazy row whose item
 * content comes from ServersStatusCards, built from the same list.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.ui.theme.AppTheme

@Composable
fun LazyItemScope.ServersStatusItem(overviewData: MutableState<AdminOverviewResponse?>) {
    // A null overview and a null serversStatus both fall back to an empty list, so the check below
    // covers every case where data is missing.
    val servers = overviewData.value?.serversStatus ?: emptyList()
    if (servers.isNotEmpty()) {
        // Clip comes before background so the fill stays inside the rounded corners, and padding
        // comes last so the content is inset within the border.
        val modifier =
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(AppTheme.colors.background.copy(alpha = 0.5f))
                .border(1.dp, CyberBorder, RoundedCornerShape(14.dp))
                .padding(12.dp)
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "🖥 СТАТУС СЕРВЕРОВ (5 УЗЛОВ)",
                color = Color(0xFFFFD700),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                content = ServersStatusCards(servers)
            )
        }
    }
}

/*
 * Draws one lazy-list row for a custom domain: the domain with a caption saying it opens directly
 * in the browser outside the VPN, plus a delete button. The domain is read from items at index.
 * Removal goes through the click handler that CustomDomainRemoveAction builds from the shared
 * domain set, routing mode, coroutine scope, reconnect job holder and tunnel status. The icon
 * comes from CustomDomainDeleteIcon.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.moonLightSurface
import com.miderio.ucshield.ui.theme.successGreen

import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TunnelStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// List row for one custom domain that is opened directly in the browser, bypassing the VPN.
@Composable
internal fun LazyItemScope.CustomDomainItem(
    items: List<String>,
    customDomainsSet: MutableState<Set<String>>,
    currentMode: MutableState<RoutingMode>,
    coroutineScope: CoroutineScope,
    reconnectJob: MutableState<Job?>,
    tunnelStatus: State<TunnelStatus>,
    index: Int
) {
        // Throws IndexOutOfBoundsException when index is outside items, so the caller must pass an
        // index taken from this same list.
        val domain = items[index]
        // Clipping comes before background so the fill gets the 10dp rounded corners. The border
        // uses the same shape at half alpha. In light theme the fill is moonLightSurface instead
        // of the theme surface.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (AppTheme.colors.isDark) AppTheme.colors.surface else moonLightSurface)
                .border(1.dp, AppTheme.colors.surfaceBorder.copy(alpha = 0.5f), RoundedCornerShape(10.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text all width the 32dp button does not need, which keeps the
            // button at the right edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "🌐 " + domain,
                    color = AppTheme.colors.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
                )
                Text(
                    text = "Прямой доступ в браузере (мимо VPN)",
                    color = successGreen,
                    fontSize = 10.sp
                )
            }
            // The handler is built again on every recomposition from the current domain and the
            // shared state holders.
            IconButton(
                onClick = CustomDomainRemoveAction(domain, customDomainsSet, currentMode, coroutineScope, reconnectJob, tunnelStatus),
                modifier = Modifier.size(32.dp),
                content = { CustomDomainDeleteIcon() }
            )
        }
}

/*
 * Draws a thin 44x4dp pill-shaped drag handle in the theme's surfaceBorder colour at 80% alpha.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.miderio.ucshield.ui.theme.AppTheme

@Composable
internal fun TunnelConfigSheetDragHandle() {
            // Padding is applied before the size, so the total height is 4 + 2×10 = 24dp. On a
            // 4dp-tall bar, CircleShape rounds each end with a 2dp radius. The clip comes before
            // the background so the fill follows that shape.
            Box(
                modifier = Modifier
                    .padding(vertical = 10.dp)
                    .width(44.dp)
                    .height(4.dp)
                    .clip(CircleShape)
                    .background(AppTheme.colors.surfaceBorder.copy(alpha = 0.8f))
            )
        }

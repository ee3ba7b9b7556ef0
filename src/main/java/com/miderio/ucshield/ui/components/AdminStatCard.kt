/*
 * Draws one figure as a small centred card: a one-line caption in the secondary text colour above
 * a bold value, on a half-transparent background with the gold CyberBorder edge.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * One figure of the admin overview: a small caption over the value.
 */
@Composable
internal fun AdminStatCard(
    title: String,
    value: String,
    valueColor: Color = AppTheme.colors.textPrimary,
    modifier: Modifier = Modifier
) {
    // Modifier order matters here: clip comes before background so the fill takes the rounded
    // corners, and padding comes after border so the text sits inside the outline.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(AppTheme.colors.background.copy(alpha = 0.5f))
            .border(1.dp, CyberBorder, RoundedCornerShape(12.dp))
            .padding(horizontal = 6.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, color = AppTheme.colors.textSecondary, fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The value is limited to one line but, unlike the caption, sets no overflow, so a value
        // that is too long is cut off rather than ending in an ellipsis.
        Text(value, color = valueColor, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

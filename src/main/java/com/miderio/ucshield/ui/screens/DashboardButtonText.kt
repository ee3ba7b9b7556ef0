/*
 * Draws a dashboard button caption inside a Row with fixed styling. The caller passes the string
 * already chosen.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

// Однострочная подпись кнопки с многоточием при переполнении
@Composable
internal fun RowScope.DashboardButtonText(buttonText: String) {
    // Uses 11sp ExtraBold here, against 12sp Bold in ActivateTrialLabel. The other styling
    // matches.
    Text(
        text = buttonText,
        fontSize = 11.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 0.5.sp,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1
    )
}

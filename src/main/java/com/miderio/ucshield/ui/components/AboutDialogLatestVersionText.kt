/*
 * Renders the about dialog heading that tells the user their version is current.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * The heading is bold, 18 sp and in primary color, and TextAlign.Center centers it only within its
 * own width.
 */
internal val AboutDialogLatestVersionText: @Composable () -> Unit = {
    Text(
        text = "У вас последняя версия",
        color = AppTheme.colors.textPrimary,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

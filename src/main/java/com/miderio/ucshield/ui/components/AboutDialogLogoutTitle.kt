/*
 * Supplies the bold title for the logout confirmation dialog, drawn in the theme's primary text
 * color.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.miderio.ucshield.ui.theme.AppTheme

internal val AboutDialogLogoutTitle: @Composable () -> Unit = {
    Text(
        text = "Выход из аккаунта",
        fontWeight = FontWeight.Bold,
        color = AppTheme.colors.textPrimary
    )
}

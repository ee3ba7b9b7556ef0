/*
 * Supplies the about dialog's back-arrow icon, tinted with the theme's primary text color.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * The auto-mirrored arrow flips in right-to-left layouts, and screen readers announce the Russian
 * label.
 */
internal val AboutDialogBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Назад",
        tint = AppTheme.colors.textPrimary
    )
}

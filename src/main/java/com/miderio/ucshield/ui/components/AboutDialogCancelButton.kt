/*
 * Provides the about dialog's cancel button label, drawn in the theme's secondary text color so it
 * reads quieter.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miderio.ucshield.ui.theme.AppTheme

internal val AboutDialogCancelButton: @Composable RowScope.() -> Unit = {
    Text("Отмена", color = AppTheme.colors.textSecondary)
}

/*
 * Provides the bold label for the exit button in the about dialog.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * The label's color is fixed white and ignores theme switching, unlike the cancel label, which
 * reads AppTheme.
 */
internal val AboutDialogExitButton: @Composable RowScope.() -> Unit = {
    Text("Выйти", fontWeight = FontWeight.Bold, color = Color.White)
}

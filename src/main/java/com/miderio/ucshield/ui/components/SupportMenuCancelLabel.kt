package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miderio.ucshield.ui.theme.AppTheme

/** Label of the report dialog's cancel button. */
@Composable
internal fun SupportMenuCancelLabel() {
    Text("Отмена", color = AppTheme.colors.textSecondary)
}

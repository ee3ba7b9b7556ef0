/*
 * Provides fixed 12 sp placeholder text for a support reply input field.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val AdminPanelSheetReplyPlaceholder: @Composable () -> Unit = {
    Text("Ответ техподдержки...", fontSize = 12.sp)
}

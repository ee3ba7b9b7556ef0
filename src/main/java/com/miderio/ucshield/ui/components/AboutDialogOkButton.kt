/*
 * Provides the bold acknowledgement button label, which uses the button's content color because
 * none is given.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val AboutDialogOkButton: @Composable RowScope.() -> Unit = {
    Text("Отлично", fontWeight = FontWeight.Bold)
}

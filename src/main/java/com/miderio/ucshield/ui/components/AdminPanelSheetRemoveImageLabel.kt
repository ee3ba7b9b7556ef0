/*
 * Holds a fixed close-mark label drawn in ErrorRed at 14 sp.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miderio.ucshield.ui.theme.ErrorRed
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver fits only Row-scoped slots, such as button content.
 */
internal val AdminPanelSheetRemoveImageLabel: @Composable RowScope.() -> Unit = {
    Text("✕", color = ErrorRed, fontSize = 14.sp)
}

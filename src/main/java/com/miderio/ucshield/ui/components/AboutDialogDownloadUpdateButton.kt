/*
 * Defines the download-update button label, bold at 15 sp.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * No color is set, so the text takes the content color that its enclosing button provides.
 */
internal val AboutDialogDownloadUpdateButton: @Composable RowScope.() -> Unit = {
    Text(
        "Скачать обновление",
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold
    )
}

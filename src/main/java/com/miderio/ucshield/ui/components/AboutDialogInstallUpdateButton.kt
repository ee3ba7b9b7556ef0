/*
 * Defines the install-update button label, styled like the download label at bold 15 sp.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * With no explicit color, it inherits the content color of the surrounding button.
 */
internal val AboutDialogInstallUpdateButton: @Composable RowScope.() -> Unit = {
    Text(
        "Установить обновление",
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold
    )
}

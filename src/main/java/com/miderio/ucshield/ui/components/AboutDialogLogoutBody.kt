/*
 * Supplies the logout confirmation body as a small 13 sp message in secondary color, saying that
 * signing back in needs confirmation in Telegram.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme

internal val AboutDialogLogoutBody: @Composable () -> Unit = {
    Text(
        text = "Выйти из аккаунта? Для повторного входа потребуется подтверждение в Telegram.",
        color = AppTheme.colors.textSecondary,
        fontSize = 13.sp
    )
}

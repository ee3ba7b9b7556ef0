/*
 * Fills the shared SupportMenuRow with the send icon, Telegram texts and a fixed tint that does
 * not follow the theme.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Content of the Telegram row. */
@Composable
internal fun SupportMenuTelegramRow() {
    SupportMenuRow(Icons.Filled.Send, Color(0xFF29B6F6), "Telegram https://t.me/example_support", "Открыть чат в мессенджере")
}

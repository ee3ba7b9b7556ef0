/*
 * Provides a constant lazy-list row that shows a no-messages notice in the theme's secondary text
 * color.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.ui.theme.AppTheme

/**
 * The LazyItemScope receiver lets this be passed directly as content to a LazyListScope item call.
 */
internal val AdminPanelSheetNoMessagesItem: @Composable LazyItemScope.() -> Unit = {
    Text("Сообщений нет", modifier = Modifier.padding(16.dp), color = AppTheme.colors.textSecondary, fontSize = 12.sp)
}

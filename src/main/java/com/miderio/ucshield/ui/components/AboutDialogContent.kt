package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miderio.ucshield.data.SyncResponse
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * Builds the contact list. Link actions read the profile when clicked, not when composed, so URLs
 * that arrive after the dialog opens are still used.
 */
private class AboutDialogContent(
    private val onOpenSupportChat: (() -> Unit)?,
    private val context: Context,
    private val profile: State<SyncResponse?>,
    private val showSupportChat: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The subtitle handle is fixed text, while the click target follows the profile URL.
            AboutContactRow(
                emoji = "✈️",
                title = "Группа в Telegram",
                subtitle = "@example_news_channel • Новости и обновления",
                onClick = AboutDialogChannelLink(context, profile),
            )
            // Dividers sit only between rows, so there is none after the last row.
            HorizontalDivider(thickness = 0.5.dp, color = AppTheme.colors.surfaceBorder.copy(alpha = 0.5f))
            AboutContactRow(
                emoji = "🤖",
                title = "Телеграм-бот UC VPN",
                subtitle = "@example_helper • Управление и оплата",
                onClick = AboutDialogBotLink(context, profile),
            )
            HorizontalDivider(thickness = 0.5.dp, color = AppTheme.colors.surfaceBorder.copy(alpha = 0.5f))
            AboutContactRow(
                emoji = "💎",
                title = "Донат в игры",
                subtitle = "@example_shop • Игры от Supercell, Roblox, TG Stars",
                onClick = AboutDialogDonateLink(context, profile),
            )
            HorizontalDivider(thickness = 0.5.dp, color = AppTheme.colors.surfaceBorder.copy(alpha = 0.5f))
            // Keyed on the handler so one action instance survives recompositions until the
            // handler changes. The other rows build a new action on every recomposition.
            val openSupportAction = remember(onOpenSupportChat) {
                AboutDialogSupportChatAction(onOpenSupportChat, showSupportChat)
            }
            AboutContactRow(
                emoji = "💬",
                title = "Онлайн-чат поддержки",
                subtitle = "Работает внутри приложения без VPN",
                onClick = openSupportAction,
            )
            HorizontalDivider(thickness = 0.5.dp, color = AppTheme.colors.surfaceBorder.copy(alpha = 0.5f))
            AboutContactRow(
                emoji = "🌐",
                title = "Пользовательское соглашение",
                subtitle = "Условия предоставления сервиса",
                onClick = AboutDialogTermsLink(context, profile),
            )
        }
    }
}

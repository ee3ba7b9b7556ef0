/*
 * Keeps the admin panel sheet's fixed composable lambdas as fields of one object, so callers such
 * as AdminTicketConversationHeaderItem pass the same instances on every recomposition. RowScope
 * fields fill button content slots, and LazyItemScope fields are the loading and empty items of
 * the lazy lists. Plain fields serve dialog titles, icons and placeholders. Several fields only
 * hold references to other named composables.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.ErrorRed

/**
 * The admin sheet's fixed labels, icons and placeholders, built once and shared by its pieces.
 */
internal object ComposableSingletonsAdminPanelSheetKt {
    val dragHandle: @Composable () -> Unit = AdminPanelSheetDragHandle

    val refreshIcon: @Composable () -> Unit = AdminPanelSheetRefreshIcon

    /**
     * Labels without a colour, like this one, take the content colour of the button that hosts
     * them.
     */
    val addServerLabel: @Composable RowScope.() -> Unit = {
        Text("➕ ДОБАВИТЬ СЕРВЕР", fontWeight = FontWeight.Bold)
    }

    // Servers still loading
    val serversLoading: @Composable LazyItemScope.() -> Unit = { AdminListSpinner() }

    /**
     * Empty-state text, padded 16.dp and in the secondary colour, matching noTickets.
     */
    val noServers: @Composable LazyItemScope.() -> Unit = {
        Text("Серверов нет", modifier = Modifier.padding(16.dp), color = AppTheme.colors.textSecondary, fontSize = 12.sp)
    }

    // Back from a conversation to the ticket list
    val backLabel: @Composable RowScope.() -> Unit = {
        Text("← Назад", fontSize = 12.sp)
    }

    /**
     * This label has a fixed green colour, so it looks the same in both themes, unlike the
     * theme-coloured texts here.
     */
    val closeTicketLabel: @Composable RowScope.() -> Unit = {
        Text("✅ Закрыть тикет", color = Color(0xFF10B981), fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    // Messages still loading
    val messagesLoading: @Composable LazyItemScope.() -> Unit = { AdminListSpinner() }

    val noMessages: @Composable LazyItemScope.() -> Unit = AdminPanelSheetNoMessagesItem

    val removeImageLabel: @Composable RowScope.() -> Unit = AdminPanelSheetRemoveImageLabel

    val attachIcon: @Composable () -> Unit = AdminPanelSheetAttachIcon

    val replyPlaceholder: @Composable () -> Unit = AdminPanelSheetReplyPlaceholder

    val smallRefreshIcon: @Composable () -> Unit = AdminPanelSheetSmallRefreshIcon

    // Tickets still loading
    val ticketsLoading: @Composable LazyItemScope.() -> Unit = { AdminListSpinner() }

    val noTickets: @Composable LazyItemScope.() -> Unit = {
        Text("Обращений нет", modifier = Modifier.padding(16.dp), color = AppTheme.colors.textSecondary, fontSize = 12.sp)
    }

    val deployLabel: @Composable RowScope.() -> Unit = {
        Text("🚀 Развернуть", fontWeight = FontWeight.Bold)
    }

    /**
     * cancelLabel and cancelEditLabel draw the same text but are separate fields.
     */
    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    // Title of the add-server dialog
    val addServerTitle: @Composable () -> Unit = {
        Text("🖥 Новый сервер", fontWeight = FontWeight.Bold)
    }

    // Title and confirm label of the delete dialog
    val deleteServerTitle: @Composable () -> Unit = {
        Text("🗑 Удалить сервер?", fontWeight = FontWeight.Bold)
    }

    /**
     * The colour is ErrorRed from the theme package, fixed rather than read from AppTheme.
     */
    val deleteLabel: @Composable RowScope.() -> Unit = {
        Text("Удалить", color = ErrorRed, fontWeight = FontWeight.Bold)
    }

    // Label of the description field
    val descriptionLabel: @Composable () -> Unit = {
        Text("Описание")
    }

    /**
     * saveLabel is bold, while cancelEditLabel next to it is plain.
     */
    val saveLabel: @Composable RowScope.() -> Unit = {
        Text("Сохранить", fontWeight = FontWeight.Bold)
    }

    val cancelEditLabel: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }
}

/**
 * Spinner shared by the three loading items: a full-width box padded 16.dp centres it, so each one
 * looks the same in its list.
 */
@Composable
private fun AdminListSpinner() {
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        // The colour is the same hex as CyberBorder but fully opaque, and it does not follow the
        // theme.
        CircularProgressIndicator(color = Color(0xFFFFD700))
    }
}

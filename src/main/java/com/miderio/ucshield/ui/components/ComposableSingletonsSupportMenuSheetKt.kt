/*
 * Each of the six values wraps one call to a separate composable in a lambda that is created once,
 * when the object is first used.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Shared, capture-free composable lambdas of the support menu sheet. */
object ComposableSingletonsSupportMenuSheetKt {
    /**
     * These stored lambdas can be handed to sheet, row, button, dialog and text-field slots
     * without building a new lambda on each recomposition.
     */
    internal val sheetDragHandle: @Composable () -> Unit = { SupportMenuDragHandle() }

    internal val chatRowContent: @Composable () -> Unit = { SupportMenuChatRow() }

    internal val telegramRowContent: @Composable () -> Unit = { SupportMenuTelegramRow() }

    /**
     * Unlike the others, this one has a RowScope receiver so that it fits a button's content slot.
     */
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = { SupportMenuCancelLabel() }

    internal val reportDialogTitle: @Composable () -> Unit = { SupportMenuReportTitle() }

    internal val commentFieldPlaceholder: @Composable () -> Unit = { SupportMenuCommentPlaceholder() }
}

/*
 * Supplies one fixed, row-scoped button label for the gaming stability dialog, kept in a singleton
 * so that recomposition reuses the same lambda.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miderio.ucshield.ui.theme.AppTheme

/** Label of the gaming stability dialog's cancel button. */
internal object GamingDialogCancelLabel {

    /**
     * The color is read from AppTheme.colors when the lambda composes, so it follows the current
     * theme; no size is set, so Text's defaults apply.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "\u041e\u0442\u043c\u0435\u043d\u0430",
            color = AppTheme.colors.textSecondary
        )
    }
}

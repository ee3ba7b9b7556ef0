/*
 * Holds a single row-scoped button label for the gaming stability dialog as a singleton lambda,
 * which lets every recomposition reuse it instead of building a new one.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Label of the gaming stability dialog's start button. */
internal object GamingDialogStartLabel {

    /**
     * No color is passed, so Text takes the content color supplied by the enclosing button; the 13
     * sp bold style matches the tile button label in the settings sheet.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            "\ud83d\ude80 \u041d\u0430\u0447\u0430\u0442\u044c \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0443",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsGamingStabilityDialogKt {
    // Button labels whose bodies live in their own singleton objects
    internal var cancelLabel: @Composable RowScope.() -> Unit = GamingDialogCancelLabel.content

    /**
     * Same pattern as cancelLabel: a RowScope receiver lambda so it can fill a button's content slot.
     */
    internal var startTestLabel: @Composable RowScope.() -> Unit = GamingDialogStartLabel.content

    /**
     * This body is written inline. Its 13 sp bold label matches the share button text in the
     * referral sheet.
     */
    internal var closeResultsLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c \u0438 \u0437\u0430\u043a\u0440\u044b\u0442\u044c",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

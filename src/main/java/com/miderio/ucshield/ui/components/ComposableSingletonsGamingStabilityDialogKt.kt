package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object `ComposableSingletons$GamingStabilityDialogKt` {
    // Button contents whose bodies are compiled into the package's lambda classes
    internal var lambda_1: @Composable RowScope.() -> Unit = `ComposableSingletons$GamingStabilityDialogKt$1`.content

    /**
     * Same pattern as lambda_1: a RowScope receiver lambda so it can fill a button's content slot.
     */
    internal var lambda_2: @Composable RowScope.() -> Unit = `ComposableSingletons$GamingStabilityDialogKt$2`.content

    /**
     * This body is written inline. Its 13 sp bold label matches the share button text in the
     * referral sheet.
     */
    internal var lambda_3: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c \u0438 \u0437\u0430\u043a\u0440\u044b\u0442\u044c",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

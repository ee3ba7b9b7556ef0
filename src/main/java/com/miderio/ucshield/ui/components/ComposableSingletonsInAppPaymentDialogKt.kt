/*
 * Holds two ready-made icon lambdas for a payment dialog: an OpenInBrowser icon tinted NeonPurple
 * and a Close icon tinted TextSecondary. Each has a Unicode-escaped content description so that
 * screen readers announce it. Both are no-argument composable lambdas, so a dialog can pass them
 * straight into an icon or button content slot.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.miderio.ucshield.ui.theme.NeonPurple
import com.miderio.ucshield.ui.theme.TextSecondary

object ComposableSingletonsInAppPaymentDialogKt {
    internal var openInBrowserIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.OpenInBrowser,
            contentDescription = "\u0412 \u0431\u0440\u0430\u0443\u0437\u0435\u0440\u0435",
            tint = NeonPurple
        )
    }

    internal var closeDialogIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = "\u0417\u0430\u043a\u0440\u044b\u0442\u044c",
            tint = TextSecondary
        )
    }
}

/*
 * Provides two composable lambdas for a bottom sheet: a drag handle bar and an 18 dp refresh icon.
 * Both are tinted with AppTheme's accentGold, which is read when each lambda composes.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * dragHandle draws the same bar as sheetDragHandle in the referral sheet. Its 12 + 4 + 12 dp
 * height gives a 28 dp touch row, and the 2 dp corner radius is half the bar's 4 dp height, so
 * both ends are fully rounded.
 */
object ComposableSingletonsServerBottomSheetKt {
    // Sheet drag handle
    internal var dragHandle: @Composable () -> Unit = {
        Box(
            Modifier
                .padding(vertical = 12.dp)
                .width(48.dp)
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(AppTheme.colors.accentGold.copy(alpha = 0.4f))
        )
    }

    /**
     * The icon is fixed at 18 dp and carries its own content description because the lambda
     * contains no text.
     */
    internal var refreshPingIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Refresh,
            contentDescription = "\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u0438\u043d\u0433",
            modifier = Modifier.size(18.dp),
            tint = AppTheme.colors.accentGold
        )
    }
}

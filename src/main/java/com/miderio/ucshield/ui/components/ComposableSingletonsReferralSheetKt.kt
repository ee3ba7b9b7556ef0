/*
 * Supplies three composable lambdas for a referral bottom sheet: a drag handle bar, a copy icon,
 * and a share button label made of an icon and bold text. Their gold colours come from
 * AppTheme.colors, which is read each time a lambda runs in composition rather than once when the
 * object is set up.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * Each property is an internal var, so code in this module can replace a lambda before the sheet
 * composes. The handle's vertical padding comes before width and height, so the Box takes 48 by 28
 * dp while only the inner 4 dp bar is clipped and filled.
 */
object ComposableSingletonsReferralSheetKt {
    // Sheet drag handle
    internal var sheetDragHandle: @Composable () -> Unit = {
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
     * This icon sets its own content description because nothing else in this lambda labels it for
     * accessibility.
     */
    internal var copyLinkIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ContentCopy,
            contentDescription = "\u041a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c",
            tint = AppTheme.colors.accentGold
        )
    }

    /**
     * The share icon's contentDescription is null, so accessibility services skip it and announce
     * only the Text. The 18 dp icon and 8 dp spacer sit in the button's Row ahead of the 13 sp
     * bold label.
     */
    internal var shareButtonLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            text = "\u041f\u043e\u0434\u0435\u043b\u0438\u0442\u044c\u0441\u044f \u0441 \u0434\u0440\u0443\u0437\u044c\u044f\u043c\u0438",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

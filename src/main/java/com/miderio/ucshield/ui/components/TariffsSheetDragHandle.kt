/*
 * Draws the tariffs sheet's drag handle, which sheetDragHandle in
 * ComposableSingletonsTariffsBottomSheetKt wraps.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.miderio.ucshield.ui.theme.AppTheme

@Composable
internal fun TariffsSheetDragHandle() {
        // Padding comes before the size, so the 48x4dp bar sits inside 12dp above and below (28dp
        // tall in all). The clip comes before the background, so the 40%-alpha accentGold fill
        // keeps the 2dp rounded corners.
        Box(modifier = Modifier
            .padding(vertical = 12.dp)
            .width(48.dp).height(4.dp).clip(RoundedCornerShape(2.dp))
            .background(AppTheme.colors.accentGold.copy(alpha = 0.4f)))
    }

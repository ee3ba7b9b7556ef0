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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Drag handle at the top of the sheet
internal val AdminPanelSheetDragHandle: @Composable () -> Unit = {
    Box(modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp).width(42.dp).height(4.dp).clip(RoundedCornerShape(2.dp)).background(Color(0xFFFFD700).copy(alpha = 0.6f))
    )
}

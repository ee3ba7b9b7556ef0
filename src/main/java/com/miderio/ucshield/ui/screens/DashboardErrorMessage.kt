/*
 * Renders the dashboard error text as a centered red caption inside a full-width rounded box with
 * a red outline and a translucent red fill.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.errorRed

/**
 * Content of an AnimatedVisibility block. It reads the state when it composes, so the message
 * updates without a new argument.
 */
@Composable
internal fun AnimatedVisibilityScope.DashboardErrorMessage(errorMessage: State<String?>) {
    // Modifier order matters here: the first padding adds 8.dp of space above the box, clip and
    // background then fill the rounded shape, border draws on its edge, and the last 8.dp padding
    // insets the text inside the border.
    val boxModifier = Modifier
        .fillMaxWidth()
        .padding(top = 8.dp)
        .clip(RoundedCornerShape(12.dp))
        .background(errorRed.copy(alpha = 0.15f))
        .border(1.dp, errorRed, RoundedCornerShape(12.dp))
        .padding(8.dp)
    // A null message becomes an empty string, so the box still draws, with empty text.
    val errorText = errorMessage.value ?: ""
    Box(
        modifier = boxModifier,
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = errorText,
            modifier = Modifier.fillMaxWidth(),
            color = errorRed,
            fontSize = 11.sp,
            textAlign = TextAlign.Center
        )
    }
}

/*
 * Renders the trial button's one-line label inside a Row. Reading the flag's value during
 * composition makes the text swap to the progress wording while ActivateTrialClickAction has it
 * set.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.ActivateTrialLabel(isTrialActivatingState: MutableState<Boolean>) {
    // Turning off soft wrap, with one max line and Ellipsis, keeps the label on a single row and
    // cuts it short when the Row is narrow.
    Text(
        text = if (isTrialActivatingState.value) "Активация..." else "🎁 АКТИВИРОВАТЬ 7 ДНЕЙ БЕСПЛАТНО",
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.5.sp,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1
    )
}

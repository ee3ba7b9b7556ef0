/*
 * Draws the content of the update-check button based on the shared checking flag. While a check is
 * running it shows a small accent-gold spinner with a progress caption; otherwise it shows a bold
 * caption that starts a check.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme

internal class UpdateButtonLabel(
    private val isCheckingUpdate: MutableState<Boolean>
) {
    @Composable
    fun invoke(buttonScope: RowScope) {
        // Reading the state here makes the label recompose whenever the flag changes, so it swaps
        // between its two layouts with no extra wiring.
        if (isCheckingUpdate.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = AppTheme.colors.accentGold,
                strokeWidth = 2.dp
            )
            Spacer(Modifier.width(8.dp))
            Text("Проверка обновлений...", fontSize = 13.sp)
        } else {
            Text("🔄 Проверить обновления", fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

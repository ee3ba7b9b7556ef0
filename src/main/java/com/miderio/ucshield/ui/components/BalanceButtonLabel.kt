/*
 * Builds the inner content of a balance-payment button and runs inside a Row's scope, such as a
 * button's content lambda. The shared MutableState flag is read during composition, so the label
 * recomposes when it flips.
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
import com.miderio.ucshield.ui.theme.brightLilac
import com.miderio.ucshield.ui.theme.moonRoyalPurple

internal class BalanceButtonLabel(
    private val currentBalance: Double,
    private val isPayingBalance: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        // While payment is in progress, a spinner tinted for the dark or light theme comes before
        // the text, 8 dp away from it.
        if (isPayingBalance.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = if (AppTheme.colors.isDark) brightLilac else moonRoyalPurple,
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        // toInt truncates toward zero, so a balance of 149.99 shows as 149.
        Text(
            text = "💰 ОПЛАТИТЬ С БАЛАНСА (${currentBalance.toInt()} ₽)",
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

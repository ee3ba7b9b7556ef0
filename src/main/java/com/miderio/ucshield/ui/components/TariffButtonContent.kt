/*
 * Draws the row content of the card/YooMoney pay button from two shared states. While that payment
 * is in flight, a small spinner and a spacer come first. A bold label with the selected tariff's
 * price always follows.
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

import com.miderio.ucshield.data.TariffItem
import com.miderio.ucshield.ui.theme.AppTheme

@Composable
internal fun RowScope.TariffButtonContent(
    isPayingYooMoney: MutableState<Boolean>,
    selectedTariff: MutableState<TariffItem>,
) {
    // Only the YooMoney flag drives the spinner, so a balance payment in progress leaves this
    // button's content unchanged.
    if (isPayingYooMoney.value) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = AppTheme.colors.buttonText, strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
    }
    // When the price is fractional, toInt() drops the fraction, so 199.9 is shown as 199 ₽.
    Text("💳 КАРТОЙ ИЛИ ЮMONEY (${selectedTariff.value.price.toInt()} ₽)", fontSize = 13.sp, fontWeight = FontWeight.Bold)
}

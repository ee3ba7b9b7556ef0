/*
 * Click handler that writes its tariff into the shared selectedTariff state, which the payment
 * actions and button label read.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

import com.miderio.ucshield.data.TariffItem

internal class SelectTariffAction(
    private val tariff: TariffItem,
    private val selectedTariff: MutableState<TariffItem>,
) : () -> Unit {
    override fun invoke() { selectedTariff.value = tariff }
}

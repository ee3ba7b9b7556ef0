/*
 * Handles the card/YooMoney pay button and is blocked by the same two in-flight flags as
 * BalancePaymentAction. It sets its own flag, requests a payment with the "yoomoney" method for
 * the selected tariff's days, and clears the flag when the call returns. A successful response
 * that carries a paymentUrl closes the dialog and passes the URL to onOpenPaymentUrl. A success
 * without a URL, or a failure, only shows a toast. Unlike the balance path, this action makes no
 * balance check and does not re-sync the profile.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.data.TariffItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class YooMoneyPaymentAction(
    private val scope: CoroutineScope,
    private val isPayingYooMoney: MutableState<Boolean>,
    private val isPayingBalance: MutableState<Boolean>,
    private val onDismiss: () -> Unit,
    private val onOpenPaymentUrl: (String) -> Unit,
    private val context: Context,
    private val selectedTariff: MutableState<TariffItem>,
) : () -> Unit {
    override fun invoke() {
        if (isPayingYooMoney.value || isPayingBalance.value) return
        // Set right away, so repeated taps are ignored until the request finishes.
        isPayingYooMoney.value = true
        scope.launch {
            val days = selectedTariff.value.days
            val result = SyncRepository.pay(days, "yoomoney")
            // Cleared on both success and failure, before the result is handled.
            isPayingYooMoney.value = false
            if (result.isSuccess) {
                val response = result.getOrNull()
                if (response?.paymentUrl != null) {
                    // The dialog is dismissed first and the URL is then passed to the caller; this
                    // action does not open it itself.
                    onDismiss()
                    onOpenPaymentUrl(response.paymentUrl)
                } else {
                    Toast.makeText(context, "Не получен URL оплаты", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, "Ошибка: ${result.exceptionOrNull()?.localizedMessage}", Toast.LENGTH_LONG).show()
            }
        }
    }
}

/*
 * Handles the pay-from-balance button. While either payment flag is set it does nothing. When the
 * balance is too low it only shows a toast. Otherwise it runs SyncRepository.pay in a coroutine
 * with the selected tariff's days and the "balance" method. The two MutableState flags are shared
 * with YooMoneyPaymentAction, so neither action starts a request while the other's is running.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.data.TariffItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BalancePaymentAction(
    private val canPayWithBalance: Boolean,
    private val context: Context,
    private val scope: CoroutineScope,
    private val isPayingYooMoney: MutableState<Boolean>,
    private val isPayingBalance: MutableState<Boolean>,
    private val onDismiss: () -> Unit,
    private val selectedTariff: MutableState<TariffItem>,
) : () -> Unit {
    override fun invoke() {
        // Both flags are checked, not just its own, so a card payment in progress also blocks this
        // one.
        if (isPayingYooMoney.value || isPayingBalance.value) return
        if (!canPayWithBalance) {
            Toast.makeText(context, "Недостаточно средств. Пополните баланс в боте.", Toast.LENGTH_SHORT).show()
            return
        }
        // Set before the launch, so a second tap that arrives before the coroutine runs is stopped
        // by the guard above.
        isPayingBalance.value = true
        scope.launch {
            val days = selectedTariff.value.days
            val result = SyncRepository.pay(days, "balance")
            // Cleared on both success and failure, before the result is handled.
            isPayingBalance.value = false
            if (result.isSuccess) {
                // After a successful payment the profile is re-synced, then the dialog is closed.
                SyncRepository.syncProfile()
                val response = result.getOrNull()
                // Uses the server's message from the response, or a fixed success text when it is
                // null.
                Toast.makeText(context, response?.message ?: "Подписка продлена!", Toast.LENGTH_LONG).show()
                onDismiss()
            } else {
                Toast.makeText(context, "Ошибка: ${result.exceptionOrNull()?.localizedMessage}", Toast.LENGTH_LONG).show()
            }
        }
    }
}

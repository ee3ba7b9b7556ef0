/*
 * Dismisses the payment dialog by nulling the active payment URL, then starts
 * SyncRepository.syncProfile in the supplied scope without waiting for it to finish.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PaymentDialogDismissAction(
    private val scope: CoroutineScope,
    private val activePaymentUrl: MutableState<String?>
) : () -> Unit {
    override fun invoke(): Unit {
        activePaymentUrl.value = null
        scope.launch {
            SyncRepository.syncProfile()
        }
    }
}

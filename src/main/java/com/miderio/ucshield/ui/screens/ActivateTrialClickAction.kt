/*
 * Click handler for trial activation. It runs SyncRepository.activateTrial in the supplied
 * coroutine scope and reports the result with a toast. A shared flag, which ActivateTrialLabel
 * also reads, marks the request as running.
 */
package com.miderio.ucshield.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.miderio.ucshield.data.SyncRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ActivateTrialClickAction(
    private val scope: CoroutineScope,
    private val isTrialActivatingState: MutableState<Boolean>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Taps that arrive while the flag is true do nothing.
        if (!isTrialActivatingState.value) {
            scope.launch {
                isTrialActivatingState.value = true
                val result = SyncRepository.activateTrial()
                if (result.isSuccess) {
                    Toast.makeText(context, "🎁 Бесплатный триал на 7 дней активирован!", Toast.LENGTH_LONG).show()
                } else {
                    // On failure the toast text comes from the cause's localized message.
                    val e = result.exceptionOrNull()
                    Toast.makeText(context, "Ошибка: ${e?.localizedMessage}", Toast.LENGTH_SHORT).show()
                }
                // The flag is cleared after either toast, so the label text switches back.
                isTrialActivatingState.value = false
            }
        }
    }
}

/*
 * Handles a tap on the code-login button. Codes that are not exactly six characters get a short
 * toast. Taps made while a check is running are ignored. Otherwise it sets the busy flag and a
 * status message, then launches VerifyCodeCoroutine with the same state holders.
 */
package com.miderio.ucshield.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VerifyCodeClick(
    private val context: Context,
    private val scope: CoroutineScope,
    private val authCodeInput: MutableState<String>,
    private val isVerifyingCode: MutableState<Boolean>,
    private val statusMessage: MutableState<String?>,
    private val onAuthSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Length is counted in characters, so "12345" shows the toast and changes no state; this
        // check comes before the busy check.
        if (authCodeInput.value.length != 6) {
            Toast.makeText(context, "Введите 6-значный код", Toast.LENGTH_SHORT).show()
        } else if (isVerifyingCode.value) {
            return
        } else {
            // Setting the flag before launching makes a quick second tap hit the early return
            // instead of starting a duplicate check.
            isVerifyingCode.value = true
            statusMessage.value = "Проверка кода авторизации..."
            scope.launch(
                block = VerifyCodeCoroutine(
                    authCodeInput,
                    isVerifyingCode,
                    context,
                    onAuthSuccess,
                    statusMessage
                )
            )
        }
    }
}

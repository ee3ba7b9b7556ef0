package com.miderio.ucshield.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.UcTunnelManager
import kotlinx.coroutines.CoroutineScope

// Checks the bot's 6-digit code; on success the token is already saved and the screen is left
internal class VerifyCodeCoroutine(
    private val authCodeInput: MutableState<String>,
    private val isVerifyingCode: MutableState<Boolean>,
    private val context: Context,
    private val onAuthSuccess: () -> Unit,
    private val statusMessage: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = SyncRepository.verifyCode(authCodeInput.value)
        isVerifyingCode.value = false
        result.onSuccess {
            statusMessage.value = "Успешная авторизация!"
            // As after a confirmed poll, the temporary tunnel stops before leaving the screen.
            UcTunnelManager.stopTempAuthTunnel()
            onAuthSuccess()
        }.onFailure { e ->
            val clean = SyncRepository.sanitizeErrorMessage(e)
            statusMessage.value = clean
            Toast.makeText(context, clean, Toast.LENGTH_LONG).show()
        }
    }
}

package com.miderio.ucshield

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.lifecycle.lifecycleScope

import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.tunnel.UcTunnelManager
import com.miderio.ucshield.ui.screens.AuthScreen
import com.miderio.ucshield.ui.screens.DashboardScreen
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.ThemeManager
import com.miderio.ucshield.ui.theme.UcShieldTheme

import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * Registered as a field initializer so the launcher exists before the activity is started. A
     * refused dialog only shows a toast and is not retried here.
     */
    private val vpnPermissionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != RESULT_OK) {
            Toast.makeText(this, "Требуется разрешение на VPN подключение", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        checkVpnPermission()
        
        // Обработка начального intent
        handleIntent(intent)
        
        setContent {
            val userFontScale by ThemeManager.userFontScale.collectAsState()
            val baseDensity = LocalDensity.current
            
            // Ограничиваем плотность так, чтобы ширина экрана была не меньше 392 dp.
            val screenWidthPx = resources.displayMetrics.widthPixels
            // Guards against a zero width, which would otherwise give a density of zero.
            val currentSystemScale = if (screenWidthPx > 0) {
                // Example: a 1080 px wide screen at density 3.0 spans 360 dp; 1080 / 392 ≈ 2.755
                // is lower, so that density wins and the screen spans 392 dp.
                baseDensity.density.coerceAtMost(screenWidthPx / 392f)
            } else {
                baseDensity.density
            }
            
            val adjustedDensity = Density(
                density = currentSystemScale,
                fontScale = userFontScale.coerceIn(0.85f, 1.3f)
            )
            
            CompositionLocalProvider(LocalDensity provides adjustedDensity) {
                UcShieldTheme {
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = AppTheme.colors.background
                    ) {
                        // The token is read only on first composition, so later token changes do
                        // not update this flag; that is why a deep-link login calls recreate().
                        var isAuthenticated by remember { 
                            mutableStateOf(!SyncRepository.token.isNullOrEmpty()) 
                        }
                        
                        Crossfade(targetState = isAuthenticated, label = "AuthNavigation") { authenticated ->
                            if (authenticated) {
                                DashboardScreen(
                                    onLogout = { isAuthenticated = false }
                                )
                            } else {
                                AuthScreen(
                                    onAuthSuccess = { isAuthenticated = true }
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that a later recreate() works with this intent and not the
        // first one.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        
        // 1. Автоматическое подключение VPN
        if (intent.getBooleanExtra("auto_toggle_vpn", false)) {
            intent.removeExtra("auto_toggle_vpn") // Сбрасываем флаг, чтобы не срабатывал повторно
            handleAutoToggleVpn()
        }

        // 2. Обработка авторизации через Telegram (Deep Link): принимается только ссылка
        // со state входа, начатого в этом приложении
        val data = intent.data ?: return
        // Any other scheme or host is ignored, and so is a matching link whose token is empty or
        // whose state differs.
        if (data.scheme == "ucshield" && data.host == "auth") {
            val token = data.getQueryParameter("token")
            // A missing or non-numeric user_id yields null and is passed on as null.
            val userId = data.getQueryParameter("user_id")?.toLongOrNull()
            val state = data.getQueryParameter("state")
            
            if (!token.isNullOrEmpty() && state != null && state == SyncRepository.pendingAuthState) {
                // Clearing the pending state makes it single-use, so a second link with the same
                // state is rejected.
                SyncRepository.pendingAuthState = null
                intent.data = null // Ссылка обработана: recreate() снова прочтёт этот intent
                SyncRepository.saveToken(token, userId)
                Toast.makeText(this, "Успешная авторизация через Telegram!", Toast.LENGTH_LONG).show()
                recreate()
            }
        }
    }

    /**
     * Логика автоматического подключения к выбранному или первому серверу
     */
    private fun handleAutoToggleVpn() {
        // Auto-connect needs a stored token; without one the flag has already been removed and
        // nothing happens.
        if (SyncRepository.token.isNullOrEmpty()) {
            return // Если не авторизован, ничего не делаем
        }

        // Проверяем наличие основных разрешений VPN системы
        if (VpnService.prepare(this) != null) {
            checkVpnPermission()
            return
        }

        // Prevents a second connect call while a tunnel is already up or being set up.
        if (UcTunnelManager.status.value == TunnelStatus.CONNECTED || 
            UcTunnelManager.status.value == TunnelStatus.CONNECTING) {
            return
        }

        val selectedServer = SyncRepository.getSelectedServerOrFirst()
        if (selectedServer != null) {
            UcTunnelManager.connect(selectedServer)
        } else {
            // With no cached server, the profile is synced once and the lookup retried. If it is
            // still empty, nothing connects. The coroutine is cancelled if the activity is
            // destroyed.
            lifecycleScope.launch {
                SyncRepository.syncProfile()
                val freshServer = SyncRepository.getSelectedServerOrFirst()
                if (freshServer != null) {
                    UcTunnelManager.connect(freshServer)
                }
            }
        }
    }

    private fun checkVpnPermission() {
        try {
            // prepare returns null when consent already exists, and in that case no dialog is
            // launched.
            val intent = VpnService.prepare(this)
            if (intent != null) {
                vpnPermissionLauncher.launch(intent)
            }
        } catch (e: Exception) {}
    }
}

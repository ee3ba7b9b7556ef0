package com.miderio.ucshield.ui.components

import android.app.StatusBarManager
import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Icon
import android.os.Build
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.miderio.ucshield.R
import com.miderio.ucshield.tunnel.UcQuickTileService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Добавление плитки через StatusBarManager:
 * - Android 13+: пытается [StatusBarManager.requestAddTileService]; если плитка не
 *   добавлена или запрос упал, открывает fallback-диалог.
 * - параллельно `scope.launch { delay(550); ... }` — через 550 ms открывает fallback-диалог,
 *   если флаг `isSystemHandled` не выставлен (его выставляет ответ системы).
 * - Android 12 и ниже: сразу показывает fallback-диалог.
 */
internal class AddQsTileAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val showQsTileHelpDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // requestAddTileService exists only from API 33, so older devices go straight to the help
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                val statusBarManager = context.getSystemService(android.app.StatusBarManager::class.java)
                var isSystemHandled = false

                // With no StatusBarManager, no system request is made.
                if (statusBarManager != null) {
                    val componentName = ComponentName(context, UcQuickTileService::class.java)
                    val tileLabel = "UC SHIELD"
                    val tileIcon = Icon.createWithResource(context, R.drawable.ic_qs_shield)
                    // The result arrives on a binder thread; the callback runs on the main thread,
                    // where the toast and the flag are handled.
                    val mainExecutor = context.mainExecutor

                    statusBarManager.requestAddTileService(
                        componentName,
                        tileLabel,
                        tileIcon,
                        mainExecutor
                    ) { resultCode ->
                        isSystemHandled = true
                        if (resultCode == android.app.StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED) {
                            Toast.makeText(
                                context,
                                "Кнопка UC SHIELD добавлена в шторку!",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // Any result other than TILE_ADDED shows the help dialog, including
                            // already added, dismissed or failed.
                            showQsTileHelpDialog.value = true
                        }
                    }
                }

                scope.launch {
                    delay(550)
                    if (!isSystemHandled) {
                        showQsTileHelpDialog.value = true
                    }
                }
            } catch (e: Exception) {
                // An exception from the service lookup, icon creation or the request itself falls
                // back to the help dialog.
                showQsTileHelpDialog.value = true
            }
        } else {
            showQsTileHelpDialog.value = true
        }
    }
}

/*
 * Turns a Boolean from the settings UI into an auto-renew change, running the SyncRepository call
 * in a coroutine on the supplied scope so invoke returns at once.
 */
package com.miderio.ucshield.ui.components

import com.miderio.ucshield.data.SyncRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Обёртка для [com.miderio.ucshield.data.SyncRepository.setAutoRenew] со
 * `scope.launch { ... }` внутри.
 */
internal class AutoRenewToggle(
    private val scope: CoroutineScope,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        scope.launch { SyncRepository.setAutoRenew(enabled) }
    }
}

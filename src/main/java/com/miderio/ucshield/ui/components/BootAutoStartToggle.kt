/*
 * Passes the boot auto-start switch value straight to SyncRepository on the caller's thread, with
 * no coroutine.
 */
package com.miderio.ucshield.ui.components

import com.miderio.ucshield.data.SyncRepository

/**
 * Обёртка для [com.miderio.ucshield.data.SyncRepository.setBootAutoStartEnabled].
 */
internal object BootAutoStartToggle : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        SyncRepository.setBootAutoStartEnabled(enabled)
    }
}

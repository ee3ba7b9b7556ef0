/*
 * A no-argument callback object that clears the repository's device-limit error.
 */
package com.miderio.ucshield.ui.screens

import com.miderio.ucshield.data.SyncRepository

internal object ClearDeviceLimitErrorAction : () -> Unit {
    override fun invoke() {
        SyncRepository.clearDeviceLimitError()
    }
}

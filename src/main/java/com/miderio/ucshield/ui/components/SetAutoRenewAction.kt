/*
 * Switch handler that runs SyncRepository.setAutoRenew with the new checked value on the given
 * scope and ignores the result.
 */
package com.miderio.ucshield.ui.components

import com.miderio.ucshield.data.SyncRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SetAutoRenewAction(
    private val scope: CoroutineScope,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        scope.launch { SyncRepository.setAutoRenew(checked) }
    }
}

/*
 * Turns the suspending device removal into a plain callback that UI handlers can call without a
 * coroutine of their own.
 */
package com.miderio.ucshield.ui.components

import android.content.Context

import com.miderio.ucshield.data.DeviceItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun removeDeviceAction(
    scope: CoroutineScope,
    dev: DeviceItem,
    context: Context
): () -> Unit {
    return {
        // Every call launches a new coroutine, so repeated taps start repeated removals.
        scope.launch { removeDeviceAndNotify(dev, context) }
    }
}

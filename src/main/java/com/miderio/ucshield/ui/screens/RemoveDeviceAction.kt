/*
 * A callback that starts removing one device in the given coroutine scope and returns without
 * waiting for the result.
 */
package com.miderio.ucshield.ui.screens

import android.content.Context
import com.miderio.ucshield.data.DeviceItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RemoveDeviceAction(
    private val scope: CoroutineScope,
    private val dev: DeviceItem,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // The removal stops if the scope is cancelled.
        scope.launch(block = RemoveDeviceCoroutine(dev, context))
    }
}

/*
 * Removes a device through SyncRepository, then shows a short toast with the device name on
 * success or the error message on failure.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast

import com.miderio.ucshield.data.DeviceItem
import com.miderio.ucshield.data.SyncRepository

internal suspend fun removeDeviceAndNotify(dev: DeviceItem, context: Context) {
    val result = SyncRepository.removeDevice(dev.deviceId)
    result.onSuccess {
        Toast.makeText(
            context, "Устройство «${dev.deviceName}» отвязано",
            Toast.LENGTH_SHORT
        ).show()
    }.onFailure {
        // A null exception message appears in the toast as the text null.
        Toast.makeText(
            context, "Ошибка: ${it.message}",
            Toast.LENGTH_SHORT
        ).show()
    }
}

/*
 * Holds the coroutine body for device removal: it asks the repository to remove the device by its
 * ID and reports the outcome in a short toast.
 */
package com.miderio.ucshield.ui.screens

import android.content.Context
import android.widget.Toast
import com.miderio.ucshield.data.DeviceItem
import com.miderio.ucshield.data.SyncRepository

// Unlinks the device, then re-syncs the profile on success
internal class RemoveDeviceCoroutine(
    private val dev: DeviceItem,
    private val context: Context
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        // The call suspends until the repository answers, and a failure comes back inside the
        // Result.
        val result = SyncRepository.removeDevice(dev.deviceId)
        if (result.isSuccess) {
            Toast.makeText(context, "Устройство отвязано! Подключаем...", Toast.LENGTH_SHORT).show()
            // The device-limit error is cleared before the sync starts.
            SyncRepository.clearDeviceLimitError()
            SyncRepository.syncProfile()
        } else {
            // If the exception has no message, the text after the prefix reads "null".
            Toast.makeText(context, "Ошибка: ${result.exceptionOrNull()?.message}", Toast.LENGTH_SHORT).show()
        }
    }
}

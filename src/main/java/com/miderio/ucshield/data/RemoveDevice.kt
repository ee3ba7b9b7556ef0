/*
 * Asks the server to remove a device, wrapping its id in a request body.
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.removeDevice(token: String, deviceId: String): RemoveDeviceResponse =
    removeDevice("Bearer $token", RemoveDeviceRequest(deviceId))

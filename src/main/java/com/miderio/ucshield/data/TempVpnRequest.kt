package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

// ===== ВРЕМЕННЫЙ ТОКЕН ДЛЯ ПРОБНОГО VPN =====

data class TempVpnRequest(
    @SerializedName("device_id")
    val deviceId: String
)

package com.miderio.ucshield.tunnel

/** Аналитика текущего трафика сессии */
data class TrafficStats(
    val rxBytes: Long = 0,
    val txBytes: Long = 0,
    val rxSpeedBytesPerSec: Long = 0,
    val txSpeedBytesPerSec: Long = 0,
    val durationSeconds: Long = 0,
)

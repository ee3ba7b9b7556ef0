/*
 * Selectable DNS presets, each carrying display text and its resolver addresses.
 */
package com.miderio.ucshield.data

/**
 * Режимы DNS.
 * Cloudflare (1.1.1.1) по умолчанию для лучшего пинга в играх.
 */
enum class DnsMode(val title: String, val servers: String, val desc: String) {
    /**
     * servers joins two addresses with a comma and space, so split on that separator before use.
     */
    CLOUDFLARE("⚡ Cloudflare Gaming (1.1.1.1)", "1.1.1.1, 1.0.0.1", "Минимальный пинг для мобильных игр (по умолчанию)"),
    ADGUARD("🚫 AdGuard DNS (Блокировка рекламы)", "94.140.14.14, 94.140.15.15", "Блокировка рекламы и трекеров в играх и браузере"),
    GOOGLE("🌐 Google DNS (8.8.8.8)", "8.8.8.8, 8.8.4.4", "Максимальная совместимость и стабильность")
}

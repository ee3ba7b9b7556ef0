/*
 * Defines four routing choices, each carrying a full title, a short label and a description for
 * display; the constants hold only text, not routing rules.
 */
package com.miderio.ucshield.tunnel

enum class RoutingMode(val title: String, val shortTitle: String, val desc: String) {
    SMART_RU("🇷🇺 Умный РФ (По умолчанию)", "Умный РФ", "Банки, Госуслуги и сайты РФ идут напрямую, остальное через туннель"),
    GAMING_ONLY("🎮 Только Игры и ИИ", "Игры и ИИ", "Обычный интернет напрямую. Через VPN идут ТОЛЬКО Brawl Stars, Roblox, Steam, ChatGPT и др."),
    FULL_VPN("🌍 Полный VPN", "Полный VPN", "Весь интернет-трафик телефона без исключений идёт через защищённый туннель"),
    /**
     * Unlike the other three, this description points to the user's own app and site setup.
     */
    CUSTOM("⚙️ Личный (Пользовательский)", "Личный", "Активна ваша персональная конфигурация приложений и сайтов")
}

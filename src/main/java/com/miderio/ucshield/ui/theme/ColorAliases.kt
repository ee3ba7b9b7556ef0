package com.miderio.ucshield.ui.theme

// The colours of Color.kt under the lower-case names the screens use (a file of their own: the
// JVM getters of both spellings would clash in one file).
val obsidianBlack = ObsidianBlack
val deepVioletGlow = DeepVioletGlow
val brightLilac = BrightLilac
val cyberGold = CyberGold
val lightGold = LightGold
val textPrimary = TextPrimary
val successGreen = SuccessGreen
val errorRed = ErrorRed
val dangerRed = ErrorRed
val warningYellow = WarningYellow
val moonLightBgGradientStart = MoonLightBgGradientStart
val moonLightBackground = MoonLightBackground
val moonLightBgGradientEnd = MoonLightBgGradientEnd
val moonLightSurface = MoonLightSurface
val moonRoyalPurple = MoonRoyalPurple
val moonAccentPurple = MoonAccentPurple
val moonInactiveChipBg = MoonInactiveChipBg
val moonInactiveChipBorder = MoonInactiveChipBorder

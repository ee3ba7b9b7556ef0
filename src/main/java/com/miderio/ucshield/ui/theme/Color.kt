/*
 * Defines the raw color constants and builds them into the two AppThemeColors palettes that the UI
 * reads through LocalAppColors. The same constants also feed the Material color schemes in
 * Theme.kt. Editing one value therefore changes both the custom palette and the Material role that
 * shares it. UcShieldTheme chooses which palette is provided, and LocalAppColors falls back to the
 * dark one.
 */
package com.miderio.ucshield.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * ObsidianBlack is the dark background, the dark button text and the Material dark onPrimary, so
 * changing it affects all three.
 */
val ObsidianBlack = Color(0xFF07060B)
val DeepVioletGlow = Color(0xFF28104E)
val NeonPurple = Color(0xFFA855F7)

/**
 * BrightLilac and DarkGold reach the Material DarkColorScheme in Theme.kt but not
 * DarkAppThemeColors.
 */
val BrightLilac = Color(0xFFD8B4FE)
val CyberGold = Color(0xFFD4AF37)
val LightGold = Color(0xFFF3E5AB)
val DarkGold = Color(0xFF9A7B1C)

val CardSurface = Color(0xFF120F1D)
val CardSurfaceBorder = Color(0xFF2A2044)
val CardSurfaceBorderGold = Color(0xFF55441E)

val TextPrimary = Color(0xFFF8FAFC)
val TextSecondary = Color(0xFF94A3B8)
val TextMuted = Color(0xFF64748B)

/**
 * ErrorRed is the Material error role in both schemes, whatever the mode.
 */
val SuccessGreen = Color(0xFF22C55E)
val ErrorRed = Color(0xFFEF4444)
val WarningYellow = Color(0xFFFBBF24)

val MoonLightBgGradientStart = Color(0xFFDDD6F3)
val MoonLightBackground = Color(0xFFEAE6F8)
val MoonLightBgGradientEnd = Color(0xFFD5CEE6)

val MoonLightSurface = Color(0xFFFCFBFF)
val MoonLightSurfaceBorder = Color(0xFFA78BFA)
val MoonLightSurfaceBorderGold = Color(0xFF8B5CF6)

val MoonLightTextPrimary = Color(0xFF1E1B4B)
val MoonLightTextSecondary = Color(0xFF5B5675)
val MoonLightTextMuted = Color(0xFF7E7A96)

/**
 * MoonRoyalPurpleGradientStart holds the same value as MoonRoyalPurple but is a separate constant,
 * so changing one leaves the other as it is.
 */
val MoonRoyalPurple = Color(0xFF4C1D95)
val MoonRoyalPurpleGradientStart = Color(0xFF4C1D95)
val MoonRoyalPurpleGradientEnd = Color(0xFF2E1065)
val MoonAccentPurple = Color(0xFF5B21B6)
val MoonAccentBronze = Color(0xFF854D0E)

/**
 * MoonGoldText and MoonGoldBright are equal. The light button text and the Material light
 * onPrimary use MoonGoldBright.
 */
val MoonGoldText = Color(0xFFFFD700)
val MoonGoldBright = Color(0xFFFFD700)
val MoonGoldBorder = Color(0xFFD4AF37)

val MoonInactiveChipBg = Color(0xFFE4E0F5)
val MoonInactiveChipText = Color(0xFF4C1D95)
val MoonInactiveChipBorder = Color(0xFFC4B5FD)

/**
 * Dark palette. buttonText uses the background color so it reads as cut out of its gold
 * button.
 */
val DarkAppThemeColors = AppThemeColors(
    isDark = true,
    background = ObsidianBlack,
    surface = CardSurface,
    surfaceBorder = CardSurfaceBorder,
    surfaceBorderGold = CardSurfaceBorderGold,
    primary = NeonPurple,
    primaryContainer = DeepVioletGlow,
    accentGold = CyberGold,
    lightGold = LightGold,
    textPrimary = TextPrimary,
    textSecondary = TextSecondary,
    textMuted = TextMuted,
    buttonBackground = CyberGold,
    buttonText = ObsidianBlack,
    buttonBorder = CyberGold,
    inactiveChipBackground = CardSurface,
    inactiveChipText = TextPrimary,
    inactiveChipBorder = CardSurfaceBorder
)

/**
 * Light palette. primary and primaryContainer share one purple, and so do accentGold and
 * lightGold, so anything that contrasts them looks flat here. Callers should branch on isDark
 * rather than compare colors.
 */
val LightAppThemeColors = AppThemeColors(
    isDark = false,
    background = MoonLightBackground,
    surface = MoonLightSurface,
    surfaceBorder = MoonLightSurfaceBorder,
    surfaceBorderGold = MoonLightSurfaceBorderGold,
    primary = MoonRoyalPurple,
    primaryContainer = MoonRoyalPurple,
    accentGold = MoonAccentPurple,
    lightGold = MoonAccentPurple,
    textPrimary = MoonLightTextPrimary,
    textSecondary = MoonLightTextSecondary,
    textMuted = MoonLightTextMuted,
    buttonBackground = MoonRoyalPurple,
    buttonText = MoonGoldBright,
    buttonBorder = MoonGoldBorder,
    inactiveChipBackground = MoonInactiveChipBg,
    inactiveChipText = MoonInactiveChipText,
    inactiveChipBorder = MoonInactiveChipBorder
)

/**
 * Reads of this static local are not tracked, so when UcShieldTheme swaps palettes everything
 * inside the provider recomposes. Composables outside any provider get the dark palette.
 */
val LocalAppColors = staticCompositionLocalOf { DarkAppThemeColors }

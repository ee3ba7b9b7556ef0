/*
 * Applies the app theme by reading the dark-mode flag from ThemeManager and selecting the matching
 * custom palette and Material color scheme. It tints the system bars to the palette background and
 * provides both palette and scheme to the content. A change to the flag recomposes this function,
 * so every step reruns with the new mode.
 */
package com.miderio.ucshield.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Material roles for dark mode, built from the same constants as DarkAppThemeColors. Roles not
 * named here keep the darkColorScheme defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = NeonPurple,
    onPrimary = ObsidianBlack,
    primaryContainer = DeepVioletGlow,
    onPrimaryContainer = BrightLilac,
    secondary = CyberGold,
    onSecondary = ObsidianBlack,
    secondaryContainer = DarkGold,
    onSecondaryContainer = LightGold,
    background = ObsidianBlack,
    onBackground = TextPrimary,
    surface = CardSurface,
    onSurface = TextPrimary,
    surfaceVariant = CardSurfaceBorder,
    onSurfaceVariant = TextSecondary,
    error = ErrorRed,
    onError = ObsidianBlack
)

private val LightColorScheme = lightColorScheme(
    primary = MoonRoyalPurple,
    onPrimary = MoonGoldBright,
    primaryContainer = MoonInactiveChipBg,
    onPrimaryContainer = MoonRoyalPurple,
    secondary = MoonGoldBorder,
    onSecondary = MoonRoyalPurple,
    secondaryContainer = MoonInactiveChipBg,
    onSecondaryContainer = MoonGoldBorder,
    background = MoonLightBackground,
    onBackground = MoonLightTextPrimary,
    surface = MoonLightSurface,
    onSurface = MoonLightTextPrimary,
    surfaceVariant = MoonLightSurfaceBorder,
    onSurfaceVariant = MoonLightTextSecondary,
    error = ErrorRed,
    onError = Color.White
)

@Composable
fun UcShieldTheme(
    content: @Composable () -> Unit
) {
    // Subscribes to the StateFlow starting from its current value, so a toggle in ThemeManager
    // recomposes the theme.
    val isDark by ThemeManager.isDarkTheme.collectAsState()

    val appColors = if (isDark) DarkAppThemeColors else LightAppThemeColors
    val colorScheme = if (isDark) DarkColorScheme else LightColorScheme

    val view = LocalView.current
    // Skipped in previews, where the view's context is not an Activity and the cast below would
    // fail.
    if (!view.isInEditMode) {
        SideEffect {
            // Requires the view's context to be the Activity itself.
            val window = (view.context as Activity).window
            window.statusBarColor = appColors.background.toArgb()
            window.navigationBarColor = appColors.background.toArgb()
            
            val windowInsetsController = WindowCompat.getInsetsController(window, view)
            // A light bar appearance means dark icons, which the light background needs.
            windowInsetsController.isAppearanceLightStatusBars = !isDark
            windowInsetsController.isAppearanceLightNavigationBars = !isDark
        }
    }

    CompositionLocalProvider(LocalAppColors provides appColors) {
        MaterialTheme(
            colorScheme = colorScheme,
            content = content
        )
    }
}

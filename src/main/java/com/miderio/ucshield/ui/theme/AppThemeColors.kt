/*
 * Holds one theme's complete color palette as a single value passed through composition.
 */
package com.miderio.ucshield.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Eighteen values are required; of the seven defaults, two copy surface and primary, four use
 * successGreen, errorRed and warningYellow, and accentBlue is fixed.
 */
data class AppThemeColors(
    val isDark: Boolean,
    val background: Color,
    val surface: Color,
    val surfaceBorder: Color,
    val surfaceBorderGold: Color,
    val primary: Color,
    val primaryContainer: Color,
    val accentGold: Color,
    val lightGold: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val buttonBackground: Color,
    val buttonText: Color,
    val buttonBorder: Color,
    val inactiveChipBackground: Color,
    val inactiveChipText: Color,
    val inactiveChipBorder: Color,
    val surfaceVariant: Color = surface,
    val accentPurple: Color = primary,
    val success: Color = successGreen,
    val accentGreen: Color = successGreen,
    val error: Color = errorRed,
    val warning: Color = warningYellow,
    val accentBlue: Color = Color(0xFF38BDF8)
)

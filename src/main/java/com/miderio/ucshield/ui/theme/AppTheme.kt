/*
 * Gives composables the palette currently provided through LocalAppColors.
 */
package com.miderio.ucshield.ui.theme

import androidx.compose.runtime.Composable

object AppTheme {
    val colors: AppThemeColors
        @Composable
        get() = LocalAppColors.current
}

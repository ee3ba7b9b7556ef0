/*
 * Draws the back arrow icon for the tunnel config sheet, with a spoken label so screen readers
 * announce it.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * It takes no parameters or modifier, so its size and click handling come from wherever it is
 * placed.
 */
@Composable
internal fun TunnelConfigSheetBackIcon() {
                                    // The tint follows the theme: lightGold when isDark, primary
                                    // otherwise.
                                    Icon(Icons.Default.ArrowBack, contentDescription = "Назад", tint = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary)
                                }

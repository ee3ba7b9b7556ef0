/*
 * Draws a 22dp vertical three-dot menu icon whose tint depends on the theme.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miderio.ucshield.ui.theme.AppTheme

@Composable
internal fun RulesMenuIcon() {
                                                // When AppTheme.colors.isDark is true the tint is
                                                // lightGold; otherwise it is primary.
                                                Icon(Icons.Default.MoreVert, contentDescription = "Меню правил", modifier = Modifier.size(22.dp), tint = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary)
                                            }

/*
 * Shows a fixed 12sp text label.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme

@Composable
internal fun MergeFromFileLabel() {
                                                    // The colour is read from
                                                    // AppTheme.colors.textPrimary rather than being
                                                    // fixed, so it follows whichever palette the theme
                                                    // supplies.
                                                    Text("➕ Добавить импортированные к текущим", color = AppTheme.colors.textPrimary, fontSize = 12.sp)
                                                }

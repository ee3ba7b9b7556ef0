/*
 * Shows the fixed bold 12sp label text for an add-domain button.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver means it can only be called inside a Row-scoped slot, such as a button's
 * content.
 */
@Composable
internal fun RowScope.AddDomainButtonLabel() {
                                            Text("Добавить", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                        }

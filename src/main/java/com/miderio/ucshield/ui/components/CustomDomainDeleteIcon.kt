/*
 * Draws the standard delete icon at 18dp, tinted with errorRed.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miderio.ucshield.ui.theme.errorRed

@Composable
internal fun CustomDomainDeleteIcon() {
                                // The contentDescription string is what accessibility services
                                // announce, since the icon has no visible text.
                                Icon(Icons.Default.Delete, contentDescription = "Удалить", modifier = Modifier.size(18.dp), tint = errorRed)
                            }

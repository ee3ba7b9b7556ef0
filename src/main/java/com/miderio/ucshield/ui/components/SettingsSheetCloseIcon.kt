/*
 * The close icon of the settings sheet's header, kept in a singleton so that recomposition reuses
 * the lambda.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Icon of the header's close button. */
internal object SettingsSheetCloseIcon {
    val content: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = "Закрыть") }
}

/*
 * Text of the quick settings tile help dialog, kept in a singleton so that recomposition reuses
 * the lambda.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Text of the quick settings tile help dialog. */
internal object QsTileHelpText {
    val content: @Composable () -> Unit = { Text("Добавьте плитку в панель быстрых настроек") }
}

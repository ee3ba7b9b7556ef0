/*
 * The settings sheet's drag handle, kept in a singleton so that recomposition reuses the lambda.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

/** Drag handle of the settings sheet. */
@OptIn(ExperimentalMaterial3Api::class)
internal object SettingsSheetDragHandle {
    val content: @Composable () -> Unit = { BottomSheetDefaults.DragHandle() }
}

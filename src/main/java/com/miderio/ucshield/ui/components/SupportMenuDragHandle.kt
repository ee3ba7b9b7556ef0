/*
 * Shows Material 3's default bottom-sheet drag handle, under the opt-in for the experimental
 * Material 3 API.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

/** The support sheet's drag handle. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SupportMenuDragHandle() {
    BottomSheetDefaults.DragHandle()
}

package com.miderio.ucshield.ui.components

import androidx.compose.runtime.Composable

/** Shared, capture-free composable lambdas of the tariffs bottom sheet. */
object ComposableSingletonsTariffsBottomSheetKt {
    /**
     * This lambda captures nothing, so one instance is reused on every recomposition.
     */
    internal val sheetDragHandle: @Composable () -> Unit = { TariffsSheetDragHandle() }
}

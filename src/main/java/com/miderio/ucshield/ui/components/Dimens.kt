package com.miderio.ucshield.ui.components

import androidx.compose.ui.unit.dp

/** Spacing shared by the sheets. */
internal object Dimens {
    val HeaderTopPadding = 28.dp
}

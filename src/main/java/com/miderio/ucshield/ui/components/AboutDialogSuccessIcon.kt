/*
 * Draws a 46 dp green check-circle icon for the about dialog's success state.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miderio.ucshield.ui.theme.successGreen

/**
 * Its content description is null, so accessibility services treat it as decorative, and its tint
 * comes from successGreen rather than AppTheme colors.
 */
internal val AboutDialogSuccessIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.CheckCircle,
        contentDescription = null,
        modifier = Modifier.size(46.dp),
        tint = successGreen
    )
}

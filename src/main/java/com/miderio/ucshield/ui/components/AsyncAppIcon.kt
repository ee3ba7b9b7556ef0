package com.miderio.ucshield.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * Shows the app's launcher icon, loaded through AppIconCache off the main thread. Until the icon
 * is loaded, or when it cannot be, a plain box in the border colour holds its place.
 */
@Composable
fun AsyncAppIcon(packageName: String, appName: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val icon by produceState<ImageBitmap?>(initialValue = null, packageName) {
        value = AppIconCache.loadIcon(context, packageName)
    }
    val bitmap = icon
    if (bitmap != null) {
        Image(bitmap = bitmap, contentDescription = appName, modifier = modifier)
    } else {
        Box(modifier = modifier.background(AppTheme.colors.surfaceBorder))
    }
}

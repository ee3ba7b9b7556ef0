/*
 * Zero-argument callback that clears the chosen image URI by setting its shared state to null.
 */
package com.miderio.ucshield.ui.components

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class ClearSelectedImageAction(private val selectedImageUri: MutableState<Uri?>) : () -> Unit {
    override fun invoke() {
        selectedImageUri.value = null
    }
}

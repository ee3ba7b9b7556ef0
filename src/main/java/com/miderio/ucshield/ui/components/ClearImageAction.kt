/*
 * Clears the attached image by setting the shared selected-image state to null.
 */
package com.miderio.ucshield.ui.components

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class ClearImageAction(
    private val selectedImageUri: MutableState<Uri?>,
) : () -> Unit {
    override fun invoke() {
        selectedImageUri.value = null
    }
}

package com.miderio.ucshield.ui.components

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class PickImageAction(
    private val launcher: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        // The MIME pattern limits picking to images, and the chosen Uri arrives through the
        // launcher's callback.
        launcher.launch(input = "image/*")
    }
}

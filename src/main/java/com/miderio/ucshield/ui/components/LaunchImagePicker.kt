package com.miderio.ucshield.ui.components

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class LaunchImagePicker(private val imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>) : () -> Unit {
    override fun invoke() {
        this.imagePickerLauncher.launch("image/*")
    }
}

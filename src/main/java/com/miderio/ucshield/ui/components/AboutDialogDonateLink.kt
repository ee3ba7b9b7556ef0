/*
 * Opens the profile's donateUrl when tapped, reading it at tap time; a null profile or null
 * donateUrl falls back to a fixed link.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.State
import com.miderio.ucshield.data.SyncResponse

internal class AboutDialogDonateLink(
    private val context: Context,
    private val profile: State<SyncResponse?>,
) : () -> Unit {
    override fun invoke() {
        val donateUrl = profile.value?.donateUrl ?: "https://t.me/example_shop"
        openUrl(context, donateUrl)
    }
}

/*
 * Opens the profile's termsUrl when tapped, reading it at tap time; a null profile or null
 * termsUrl falls back to a fixed link.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.State
import com.miderio.ucshield.data.SyncResponse

internal class AboutDialogTermsLink(
    private val context: Context,
    private val profile: State<SyncResponse?>,
) : () -> Unit {
    override fun invoke() {
        val termsUrl = profile.value?.termsUrl ?: "https://telegra.ph/example-terms-of-service"
        openUrl(context, termsUrl)
    }
}

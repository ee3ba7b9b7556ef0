/*
 * Opens the profile's botUrl when tapped, reading it at tap time; a null profile or null botUrl
 * falls back to a fixed link.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.State
import com.miderio.ucshield.data.SyncResponse

internal class AboutDialogBotLink(
    private val context: Context,
    private val profile: State<SyncResponse?>,
) : () -> Unit {
    override fun invoke() {
        val botUrl = profile.value?.botUrl ?: "https://t.me/example_helper"
        openUrl(context, botUrl)
    }
}

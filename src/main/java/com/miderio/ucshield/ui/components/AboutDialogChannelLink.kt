/*
 * Opens the profile's channelUrl when tapped, reading it at tap time; a null profile or null
 * channelUrl falls back to a fixed link.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.State
import com.miderio.ucshield.data.SyncResponse

internal class AboutDialogChannelLink(
    private val context: Context,
    private val profile: State<SyncResponse?>,
) : () -> Unit {
    override fun invoke() {
        val channelUrl = profile.value?.channelUrl ?: "https://t.me/example_news_channel"
        openUrl(context, channelUrl)
    }
}

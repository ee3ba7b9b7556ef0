/*
 * Opens the privacy policy link from the profile state and falls back to a fixed URL when the
 * profile or its privacyUrl is null.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.State
import com.miderio.ucshield.data.SyncResponse

internal class OpenPrivacyPolicyAction(
    private val context: Context,
    private val profile: State<SyncResponse?>
) : () -> Unit {
    override fun invoke() {
        val url = profile.value?.privacyUrl ?: "https://privacy.example/agreement"
        openUrl(context, url)
    }
}

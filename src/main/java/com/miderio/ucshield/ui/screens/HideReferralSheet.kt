/*
 * Click handler that hides the referral sheet by setting its shared visibility flag to false.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class HideReferralSheet(private val showReferralSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke(): Unit {
        showReferralSheet.value = false
    }
}

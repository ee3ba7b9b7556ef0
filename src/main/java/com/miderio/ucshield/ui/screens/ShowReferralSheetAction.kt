/*
 * Click handler that sets the shared flag so the referral sheet appears.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowReferralSheetAction(
    private val showReferralSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showReferralSheet.value = true
    }
}

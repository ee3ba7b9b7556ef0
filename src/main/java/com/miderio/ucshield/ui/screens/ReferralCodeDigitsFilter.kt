/*
 * Strips every non-digit character from typed text before storing it as the referral code.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ReferralCodeDigitsFilter(private val referralCode: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        referralCode.value = it.filter { c -> c.isDigit() }
    }

}

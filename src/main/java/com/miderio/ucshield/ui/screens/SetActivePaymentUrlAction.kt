/*
 * Stores the given URL in shared nullable Compose state, replacing any earlier value; this action
 * never writes null.
 */
package com.miderio.ucshield.ui.screens

internal class SetActivePaymentUrlAction(
    private val activePaymentUrl: androidx.compose.runtime.MutableState<String?>
) : (String) -> Unit {
    override fun invoke(url: String) {
        activePaymentUrl.value = url
    }
}

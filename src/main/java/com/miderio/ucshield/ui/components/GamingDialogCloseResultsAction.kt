/*
 * Function object for closing results; each invocation simply calls onDismiss.
 */
package com.miderio.ucshield.ui.components

internal class GamingDialogCloseResultsAction(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() = onDismiss()
}

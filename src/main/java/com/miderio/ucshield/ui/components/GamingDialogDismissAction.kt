/*
 * Function object for dismissal; each invocation forwards straight to onDismiss.
 */
package com.miderio.ucshield.ui.components

internal class GamingDialogDismissAction(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() = onDismiss()
}

/*
 * Function object for cancel that just forwards each invocation to onDismiss.
 */
package com.miderio.ucshield.ui.components

internal class GamingDialogCancelAction(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() = onDismiss()
}

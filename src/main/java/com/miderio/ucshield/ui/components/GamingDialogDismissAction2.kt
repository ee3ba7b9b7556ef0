package com.miderio.ucshield.ui.components

/**
 * Invoking this only calls the wrapped onDismiss.
 */
internal class GamingDialogDismissAction2(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() = onDismiss()
}

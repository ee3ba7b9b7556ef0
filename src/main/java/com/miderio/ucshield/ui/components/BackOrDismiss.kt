/*
 * Callable that runs the back action when one was supplied, and otherwise runs dismiss.
 */
package com.miderio.ucshield.ui.components

internal class BackOrDismiss(
    private val onBack: (() -> Unit)?,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (onBack != null) {
            onBack.invoke()
        } else {
            onDismiss()
        }
    }
}

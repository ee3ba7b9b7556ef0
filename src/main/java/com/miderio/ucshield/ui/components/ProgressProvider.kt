/*
 * Wraps a fixed progress value as a lambda that always returns it.
 */
package com.miderio.ucshield.ui.components

private class ProgressProvider(
    private val progress: Float
) : () -> Float {
    override fun invoke(): Float = progress
}

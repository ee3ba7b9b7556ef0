/*
 * Writes each new name string into shared state, as a Function1 callback.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

/**
 * Replaces the whole value, with no trimming or empty-string check.
 */
internal class NewNameSetter(private val newName: MutableState<String>) : Function1<String, Unit> { override fun invoke(p: String) { newName.value = p } }

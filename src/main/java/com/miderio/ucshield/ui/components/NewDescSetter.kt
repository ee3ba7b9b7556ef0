/*
 * Writes each new description string into shared state, as a Function1 callback.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

/**
 * Replaces the whole value, with no trimming or length limit.
 */
internal class NewDescSetter(private val newDesc: MutableState<String>) : Function1<String, Unit> { override fun invoke(p: String) { newDesc.value = p } }

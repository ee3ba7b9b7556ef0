/*
 * Writes each new SSH password string into shared state, as a Function1 callback.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

/**
 * Stores the password exactly as typed, with no trimming or validation.
 */
internal class NewSshPassSetter(private val newSshPass: MutableState<String>) : Function1<String, Unit> { override fun invoke(p: String) { newSshPass.value = p } }

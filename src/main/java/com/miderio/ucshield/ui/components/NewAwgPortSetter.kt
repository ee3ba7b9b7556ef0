/*
 * Writes each new port string into shared state, as a Function1 callback.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

/**
 * There is no parsing or range check, so the port stays a raw string.
 */
internal class NewAwgPortSetter(private val newAwgPort: MutableState<String>) : Function1<String, Unit> { override fun invoke(p: String) { newAwgPort.value = p } }

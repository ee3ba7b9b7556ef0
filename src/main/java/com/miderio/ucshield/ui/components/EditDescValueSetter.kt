/*
 * Wraps the edited description state in a one-argument callback that stores each new value.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

/**
 * Stores the text unchanged; it is trimmed only when the save button sends it.
 */
internal class EditDescValueSetter(private val editDescValue: MutableState<String>) : Function1<String, Unit> { override fun invoke(p: String) { editDescValue.value = p } }

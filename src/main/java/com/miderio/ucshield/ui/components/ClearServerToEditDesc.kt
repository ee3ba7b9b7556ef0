/*
 * Clears the server chosen for description editing, as a no-argument callback.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminServerDetail

/**
 * Has the same effect as the cancel button's click, wherever a Function0 is expected.
 */
internal class ClearServerToEditDesc(private val serverToEditDesc: MutableState<AdminServerDetail?>) : Function0<Unit> { override fun invoke() { serverToEditDesc.value = null } }

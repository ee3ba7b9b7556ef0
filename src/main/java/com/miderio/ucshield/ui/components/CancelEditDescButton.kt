/*
 * Renders a text button that closes description editing by clearing the shared server-to-edit
 * state.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminServerDetail

/**
 * Setting the shared state to null is its only action, so no request is sent.
 */
internal class CancelEditDescButton(private val serverToEditDesc: MutableState<AdminServerDetail?>) { @Composable operator fun invoke() { TextButton(onClick = { serverToEditDesc.value = null }, content = ComposableSingletonsAdminPanelSheetKt.cancelEditLabel) } }

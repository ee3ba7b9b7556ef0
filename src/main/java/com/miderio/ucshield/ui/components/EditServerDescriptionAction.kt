/*
 * Click handler that loads a server's description into the edit state and then passes that server
 * to setServerToEditDesc.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminServerDetail

internal class EditServerDescriptionAction(
    private val srv: AdminServerDetail,
    private val editDescValue: MutableState<String>,
    private val serverToEditDesc: MutableState<AdminServerDetail?>
) : () -> Unit {
    override fun invoke() {
        // A null description becomes an empty string.
        setEditDescValue(editDescValue, srv.description ?: "")
        setServerToEditDesc(serverToEditDesc, srv)
    }
}

/*
 * Click handler that hands its captured server to setServerToDelete together with the
 * serverToDelete state holder.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminServerDetail

internal class DeleteServerAction(
    private val srv: AdminServerDetail,
    private val serverToDelete: MutableState<AdminServerDetail?>
) : () -> Unit {
    override fun invoke() {
        setServerToDelete(serverToDelete, srv)
    }
}

/*
 * Click handler that puts the add-server form back to its starting values and then opens the
 * dialog.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class ResetAddServerForm(
    private val newHost: MutableState<String>,
    private val newSshPort: MutableState<String>,
    private val newSshUser: MutableState<String>,
    private val newSshPass: MutableState<String>,
    private val newAwgPort: MutableState<String>,
    private val newName: MutableState<String>,
    private val newDesc: MutableState<String>,
    private val showAddServerDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Host, password, name and description start empty. The SSH port starts at "22", the user
        // at "root" and newAwgPort at "41031".
        setNewHost(newHost, "")
        setNewSshPort(newSshPort, "22")
        setNewSshUser(newSshUser, "root")
        setNewSshPass(newSshPass, "")
        setNewAwgPort(newAwgPort, "41031")
        setNewName(newName, "")
        setNewDesc(newDesc, "")
        // The dialog flag is set last, after every field holds its starting value.
        setShowAddServerDialog(showAddServerDialog, true)
    }
}

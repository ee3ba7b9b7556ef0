/*
 * Top-level accessors that read or assign the value of the MutableState passed in, one field per
 * function pair. They hold no state themselves, so the caller that owns each holder owns the data,
 * and any write made here is seen by composables that read the same holder. Some fields have only
 * a setter here. The message input's getter is named readMsgInput instead of following the get
 * pattern.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminServerDetail

// Reads and writes of AdminPanelSheet's state holders, under the names its action classes call.
internal fun getNewHost(newHost: MutableState<String>): String = newHost.value
/**
 * The value is stored exactly as given, with no trimming or checks, so any filtering has to happen
 * before this call.
 */
internal fun setNewHost(newHost: MutableState<String>, value: String) { newHost.value = value }
internal fun getNewSshPort(newSshPort: MutableState<String>): String = newSshPort.value
/**
 * The port is kept as text. Turning it into a number is left to whoever reads it back.
 */
internal fun setNewSshPort(newSshPort: MutableState<String>, value: String) { newSshPort.value = value }
internal fun getNewSshUser(newSshUser: MutableState<String>): String = newSshUser.value
internal fun setNewSshUser(newSshUser: MutableState<String>, value: String) { newSshUser.value = value }
internal fun getNewSshPass(newSshPass: MutableState<String>): String = newSshPass.value
internal fun setNewSshPass(newSshPass: MutableState<String>, value: String) { newSshPass.value = value }
internal fun getNewAwgPort(newAwgPort: MutableState<String>): String = newAwgPort.value
internal fun setNewAwgPort(newAwgPort: MutableState<String>, value: String) { newAwgPort.value = value }
internal fun getNewName(newName: MutableState<String>): String = newName.value
internal fun setNewName(newName: MutableState<String>, value: String) { newName.value = value }
internal fun getNewDesc(newDesc: MutableState<String>): String = newDesc.value
internal fun setNewDesc(newDesc: MutableState<String>, value: String) { newDesc.value = value }
/**
 * This flag is a plain Boolean holder, so the getter returns whatever was last written, with no
 * link to a running task.
 */
internal fun getIsDeployingServer(isDeployingServer: MutableState<Boolean>): Boolean = isDeployingServer.value
internal fun setIsDeployingServer(isDeployingServer: MutableState<Boolean>, value: Boolean) { isDeployingServer.value = value }
/**
 * This field has no matching getter in this file.
 */
internal fun setShowAddServerDialog(showAddServerDialog: MutableState<Boolean>, value: Boolean) { showAddServerDialog.value = value }
internal fun setEditDescValue(editDescValue: MutableState<String>, value: String) { editDescValue.value = value }
/**
 * Passing null clears the server whose description is being edited.
 */
internal fun setServerToEditDesc(serverToEditDesc: MutableState<AdminServerDetail?>, value: AdminServerDetail?) { serverToEditDesc.value = value }
/**
 * Passing null clears the pending delete target.
 */
internal fun setServerToDelete(serverToDelete: MutableState<AdminServerDetail?>, value: AdminServerDetail?) { serverToDelete.value = value }
/**
 * This returns the raw text, including any leading or trailing whitespace.
 */
internal fun readMsgInput(msgInput: MutableState<String>): String = msgInput.value
internal fun setMsgInput(msgInput: MutableState<String>, value: String) { msgInput.value = value }

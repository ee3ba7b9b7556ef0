/*
 * Renders the deploy button of the add-server form. A click proceeds only when the host and SSH
 * password are non-blank and no deploy is running. It then builds an AdminServerAddRequest from
 * the form states and sends it through SyncRepository.addAdminServer in the given scope. On
 * success it closes the dialog and reloads the server list and the overview; on failure it shows
 * the error in a toast.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminServerAddRequest
import com.miderio.ucshield.data.AdminServerDetail
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AddServerButton(
	scope: CoroutineScope,
	context: Context,
	newHostState: MutableState<String>,
	newSshPassState: MutableState<String>,
	isDeployingServerState: MutableState<Boolean>,
	newSshPortState: MutableState<String>,
	newSshUserState: MutableState<String>,
	newAwgPortState: MutableState<String>,
	newNameState: MutableState<String>,
	newDescState: MutableState<String>,
	showAddServerDialogState: MutableState<Boolean>,
	isLoadingServersState: MutableState<Boolean>,
	serversListState: MutableState<List<AdminServerDetail>>,
	isLoadingOverviewState: MutableState<Boolean>,
	overviewDataState: MutableState<AdminOverviewResponse?>
) {
	Button(
		onClick = {
			if (getNewHost(newHostState).isNotBlank() && getNewSshPass(newSshPassState).isNotBlank() &&
				!getIsDeployingServer(isDeployingServerState)
			) {
				// Set before launching, so a second click that arrives before the request finishes
				// fails the guard above and starts no duplicate deploy.
				setIsDeployingServer(isDeployingServerState, true)
				scope.launch {
					// Ports are trimmed and parsed, and blank or non-numeric text falls back:
					// "abc" gives SSH port 22, and an empty AWG field gives 41031.
					val req = AdminServerAddRequest(
						host = getNewHost(newHostState).trim(),
						sshPort = getNewSshPort(newSshPortState).trim().toIntOrNull() ?: 22,
						sshUser = getNewSshUser(newSshUserState).trim(),
						sshPassword = getNewSshPass(newSshPassState).trim(),
						awgPort = getNewAwgPort(newAwgPortState).trim().toIntOrNull() ?: 41031,
						// An empty name falls back to the host
						name = getNewName(newNameState).trim().ifEmpty { getNewHost(newHostState).trim() },
						description = getNewDesc(newDescState).trim()
					)
					val result = SyncRepository.addAdminServer(req)
					// Cleared on both success and failure, before any toast, so the button is
					// enabled again either way.
					setIsDeployingServer(isDeployingServerState, false)
					if (result.isSuccess) {
						// Prefers the message returned in the result, and uses a fixed success
						// text when the result or its message is null.
						val message = result.getOrNull()?.message ?: "Сервер успешно развернут!"
						Toast.makeText(context, message, Toast.LENGTH_LONG).show()
						setShowAddServerDialog(showAddServerDialogState, false)
						// Reload the server list and the overview through the same scope once the
						// dialog is closed.
						refreshServers(
							scope = scope,
							context = context,
							isLoadingServersState = isLoadingServersState,
							serversListState = serversListState
						)
						refreshOverview(
							scope = scope,
							context = context,
							isLoadingOverviewState = isLoadingOverviewState,
							overviewDataState = overviewDataState
						)
					} else {
						val msg = result.exceptionOrNull()?.localizedMessage
						Toast.makeText(
							context,
							"Ошибка деплоя: $msg",
							Toast.LENGTH_LONG
						).show()
					}
				}
			} else {
				// This branch is also reached while a deploy runs; then both fields are filled, so
				// the click is ignored without a toast.
				if (getNewHost(newHostState).isBlank() || getNewSshPass(newSshPassState).isBlank()) {
					Toast.makeText(
						context,
						"Заполните хост и пароль SSH",
						Toast.LENGTH_SHORT
					).show()
				}
			}
		},
		enabled = !getIsDeployingServer(isDeployingServerState),
		colors = ButtonDefaults.buttonColors(
			containerColor = if (AppTheme.colors.isDark) Color(0xFFFFD700) else Color(0xFFB45309),
			contentColor = Color.Black
		),
		content = ComposableSingletonsAdminPanelSheetKt.deployLabel
	)
}

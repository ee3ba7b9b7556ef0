/*
 * Fetches the server list in a coroutine and writes it into the shared state only when the reply's
 * status is "ok"; anything else ends in a toast.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminServerDetail
import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reloads the admin server list; on failure the list already shown stays.
 */
internal fun refreshServers(
    scope: CoroutineScope,
    context: Context,
    isLoadingServersState: MutableState<Boolean>,
    serversListState: MutableState<List<AdminServerDetail>>
) {
    scope.launch {
        isLoadingServersState.value = true
        val result = SyncRepository.getAdminServers()
        val res = result.getOrNull()
        if (res?.status == "ok") {
            serversListState.value = res.servers
        } else {
            // An error reply uses its error text and a failed call uses the exception message;
            // with neither, the toast shows "null".
            val reason = res?.error ?: result.exceptionOrNull()?.localizedMessage
            Toast.makeText(context, "Ошибка загрузки серверов: $reason", Toast.LENGTH_SHORT).show()
        }
        isLoadingServersState.value = false
    }
}

/*
 * Runs the server action in a coroutine on the caller's scope and reports the outcome in a toast.
 * Unlike the user actions, it sets no busy flag of its own, so only the reload flags show
 * progress.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminServerDetail
import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends one server action (toggle, update_desc, delete), then reloads the server list and the
 * overview's server status.
 */
internal fun handleServerAction(
    scope: CoroutineScope,
    context: Context,
    isLoadingServers: MutableState<Boolean>,
    serversList: MutableState<List<AdminServerDetail>>,
    isLoadingOverview: MutableState<Boolean>,
    overviewData: MutableState<AdminOverviewResponse?>,
    serverId: String,
    action: String,
    description: String? = null
) {
    scope.launch {
        val result = SyncRepository.executeAdminServerAction(serverId, action, description)
        val res = result.getOrNull()
        if (res?.status == "ok") {
            Toast.makeText(context, res.message ?: "Готово", Toast.LENGTH_SHORT).show()
            // The two reloads launch as separate coroutines, so they run side by side and each
            // sets its own loading flag.
            refreshServers(scope, context, isLoadingServers, serversList)
            refreshOverview(scope, context, isLoadingOverview, overviewData)
        } else {
            // The reason falls back from the reply's error to its message and then to the
            // exception text; if all are null, the template prints "null".
            val reason = res?.error ?: res?.message ?: result.exceptionOrNull()?.localizedMessage
            Toast.makeText(context, "Ошибка: $reason", Toast.LENGTH_LONG).show()
        }
    }
}

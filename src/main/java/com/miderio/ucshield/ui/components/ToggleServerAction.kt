/*
 * Click handler that sends a "toggle" action for one server to handleServerAction. With it go the
 * state holders for the server list, its loading flag and the overview.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminServerDetail
import kotlinx.coroutines.CoroutineScope

internal class ToggleServerAction(
    private val srv: AdminServerDetail,
    private val scope: CoroutineScope,
    private val context: Context,
    private val isLoadingServers: MutableState<Boolean>,
    private val serversList: MutableState<List<AdminServerDetail>>,
    private val isLoadingOverview: MutableState<Boolean>,
    private val overviewData: MutableState<AdminOverviewResponse?>
) : () -> Unit {
    override fun invoke() {
        // The server is identified by the serverId of the card captured at construction.
        handleServerAction(scope, context, isLoadingServers, serversList, isLoadingOverview, overviewData, srv.serverId, "toggle")
    }
}

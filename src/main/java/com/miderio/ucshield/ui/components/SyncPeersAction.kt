/*
 * Click handler that runs the "sync_peers" action through executeAction. It passes the selection,
 * busy flag and overview state holders it was built with.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminUserCard
import kotlinx.coroutines.CoroutineScope

internal class SyncPeersAction(
    private val scope: CoroutineScope,
    private val selectedUser: MutableState<AdminUserCard?>,
    private val context: Context,
    private val isExecutingAction: MutableState<Boolean>,
    private val isLoadingOverview: MutableState<Boolean>,
    private val overviewData: MutableState<AdminOverviewResponse?>
) : () -> Unit {
    override fun invoke() {
        // It takes no extra argument and has no guard, so every click dispatches the same action.
        executeAction(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData, "sync_peers")
    }
}

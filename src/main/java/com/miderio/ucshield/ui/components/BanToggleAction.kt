/*
 * Click handler that bans or unbans one user through executeAction. It passes on the shared
 * selection, busy flag and overview state holders unchanged.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminUserCard
import kotlinx.coroutines.CoroutineScope

internal class BanToggleAction(
    private val user: AdminUserCard,
    private val scope: CoroutineScope,
    private val selectedUser: MutableState<AdminUserCard?>,
    private val context: Context,
    private val isExecutingAction: MutableState<Boolean>,
    private val isLoadingOverview: MutableState<Boolean>,
    private val overviewData: MutableState<AdminOverviewResponse?>
) : () -> Unit {
    /**
     * isBanned is read at click time from the card captured at construction: true sends "unban"
     * and false sends "ban".
     */
    override fun invoke() {
        if (user.isBanned) {
            executeAction(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData, "unban")
        } else {
            executeAction(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData, "ban")
        }
    }
}

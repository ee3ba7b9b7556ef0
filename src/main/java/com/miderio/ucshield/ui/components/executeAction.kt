/*
 * Runs in a coroutine on the caller's scope and reports through toasts. The busy flag is cleared
 * before the result is inspected, so it drops on failure as well as on success.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminUserCard
import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs one action (add_days, set_balance, ban, send_msg…) on the user whose card is shown. The
 * answer's user replaces the card, and the overview is reloaded so its totals follow.
 */
internal fun executeAction(
    scope: CoroutineScope,
    selectedUser: MutableState<AdminUserCard?>,
    context: Context,
    isExecutingAction: MutableState<Boolean>,
    isLoadingOverview: MutableState<Boolean>,
    overviewData: MutableState<AdminOverviewResponse?>,
    action: String,
    value: Any? = null
) {
    // With no card selected, nothing is launched and the busy flag is never set.
    val user = selectedUser.value ?: return
    scope.launch {
        isExecutingAction.value = true
        val result = SyncRepository.executeAdminUserAction(user.userId, action, value)
        isExecutingAction.value = false
        val res = result.getOrNull()
        // Only status "ok" counts as success; a null result or any other status takes the error
        // branch.
        if (res?.status == "ok") {
            // A reply without a user keeps the old card rather than clearing it.
            res.user?.let { selectedUser.value = it }
            Toast.makeText(context, res.message ?: "Готово", Toast.LENGTH_SHORT).show()
            refreshOverview(scope, context, isLoadingOverview, overviewData)
        } else {
            val reason = res?.error ?: res?.message ?: result.exceptionOrNull()?.localizedMessage
            Toast.makeText(context, "Ошибка: $reason", Toast.LENGTH_LONG).show()
        }
    }
}

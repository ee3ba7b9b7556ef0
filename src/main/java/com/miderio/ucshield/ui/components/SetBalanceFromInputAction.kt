/*
 * Reads the typed balance text at click time, parses it as a Double, and sends it to executeAction
 * under "set_balance". Text that does not parse is ignored, so nothing is sent.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminUserCard
import kotlinx.coroutines.CoroutineScope

internal class SetBalanceFromInputAction(
    private val balanceInput: MutableState<String>,
    private val scope: CoroutineScope,
    private val selectedUser: MutableState<AdminUserCard?>,
    private val context: Context,
    private val isExecutingAction: MutableState<Boolean>,
    private val isLoadingOverview: MutableState<Boolean>,
    private val overviewData: MutableState<AdminOverviewResponse?>
) : () -> Unit {
    override fun invoke() {
        // For example, "12.5" becomes 12.5 and is sent on. An empty string or "abc" gives null, so
        // invoke returns early and executeAction is never called.
        val value = balanceInput.value.toDoubleOrNull() ?: return
        // Unlike the fixed actions, the amount passed here is a Double, not an Int.
        executeAction(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData, "set_balance", value)
    }
}

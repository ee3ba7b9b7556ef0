/*
 * Turns the "zero balance" button into a plain callback that forwards its captured state to
 * executeAction with the key "set_balance" and amount 0.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminUserCard
import kotlinx.coroutines.CoroutineScope

/**
 * Implements () -> Unit, so an instance can stand in for a click lambda. Its fields are only
 * stored and passed on.
 */
internal class SetBalanceZeroAction(
    private val scope: CoroutineScope,
    private val selectedUser: MutableState<AdminUserCard?>,
    private val context: Context,
    private val isExecutingAction: MutableState<Boolean>,
    private val isLoadingOverview: MutableState<Boolean>,
    private val overviewData: MutableState<AdminOverviewResponse?>
) : () -> Unit {
    /**
     * There is no check here. Every call forwards the Int 0, not the Double 0.0.
     */
    override fun invoke() = executeAction(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData, "set_balance", 0)
}

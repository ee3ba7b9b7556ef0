/*
 * Turns the "add 365 days" button into a plain callback that forwards its captured state to
 * executeAction with the key "add_days" and amount 365.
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
internal class AddDays365Action(
    private val scope: CoroutineScope,
    private val selectedUser: MutableState<AdminUserCard?>,
    private val context: Context,
    private val isExecutingAction: MutableState<Boolean>,
    private val isLoadingOverview: MutableState<Boolean>,
    private val overviewData: MutableState<AdminOverviewResponse?>
) : () -> Unit {
    /**
     * There is no check here. Every call forwards the Int 365 unchanged.
     */
    override fun invoke() = executeAction(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData, "add_days", 365)
}

/*
 * Reads the typed days text at click time, parses it as an Int, and sends it to executeAction
 * under "set_days". Text that does not parse is ignored, so nothing is sent.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminUserCard
import kotlinx.coroutines.CoroutineScope

internal class SetDaysFromInputAction(
    private val daysInput: MutableState<String>,
    private val scope: CoroutineScope,
    private val selectedUser: MutableState<AdminUserCard?>,
    private val context: Context,
    private val isExecutingAction: MutableState<Boolean>,
    private val isLoadingOverview: MutableState<Boolean>,
    private val overviewData: MutableState<AdminOverviewResponse?>
) : () -> Unit {
    override fun invoke() {
        // For example, "30" becomes 30 and "-3" becomes -3. An empty string, "7.5", or a number
        // outside the Int range gives null, so invoke returns before calling executeAction.
        val value = daysInput.value.toIntOrNull() ?: return
        // The parsed Int is passed unchanged, with no range check here.
        executeAction(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData, "set_days", value)
    }
}

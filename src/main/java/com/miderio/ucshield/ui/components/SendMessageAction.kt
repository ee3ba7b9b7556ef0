/*
 * Click handler that sends the typed text as a "send_msg" action, together with the selected-user
 * state, and then empties the input.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminUserCard
import kotlinx.coroutines.CoroutineScope

internal class SendMessageAction(
    private val msgInput: MutableState<String>,
    private val scope: CoroutineScope,
    private val selectedUser: MutableState<AdminUserCard?>,
    private val context: Context,
    private val isExecutingAction: MutableState<Boolean>,
    private val isLoadingOverview: MutableState<Boolean>,
    private val overviewData: MutableState<AdminOverviewResponse?>
) : () -> Unit {
    override fun invoke() {
        // Empty or whitespace-only input does nothing and leaves the field as it is.
        if (readMsgInput(msgInput).isNotBlank()) {
            // The text is read into the call before the next line clears the field, so the action
            // receives what was typed.
            executeAction(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData, "send_msg", readMsgInput(msgInput))
            setMsgInput(msgInput, "")
        }
    }
}

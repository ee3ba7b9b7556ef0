/*
 * Wraps a user search as a no-argument callback that holds the states, scope and context
 * searchUser needs.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminUserCard
import kotlinx.coroutines.CoroutineScope

class UserSearchAction(private val searchQuery: MutableState<String>, private val scope: CoroutineScope, private val context: Context, private val isSearching: MutableState<Boolean>, private val selectedUser: MutableState<AdminUserCard?>) :
    Function0<Unit> {

    override fun invoke() {
        // The query is read when the callback runs, so the latest typed text is searched.
        searchUser(this.scope, this.context, this.isSearching, this.selectedUser, this.searchQuery.value)
    }
}

/*
 * Click handler for a recent-user entry, written as a Function0 so it can be passed as an onClick.
 * Invoking it writes the entry's userId into the search query and then calls searchUser for that
 * id with the shared states.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminRecentUserItem
import com.miderio.ucshield.data.AdminUserCard
import kotlinx.coroutines.CoroutineScope

internal class AdminRecentUserClick(
    private val rec: AdminRecentUserItem,
    private val searchQuery: MutableState<String>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val isSearching: MutableState<Boolean>,
    private val selectedUser: MutableState<AdminUserCard?>,
) : Function0<Unit> {
    override operator fun invoke() {
        // Setting the query first makes the search field show the id that is being looked up.
        searchQuery.value = rec.userId.toString()
        searchUser(scope, context, isSearching, selectedUser, rec.userId.toString())
    }
}

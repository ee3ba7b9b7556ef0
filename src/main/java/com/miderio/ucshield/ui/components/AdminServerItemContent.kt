/*
 * Renders one row of an admin server list inside a lazy list. It looks up the server at the given
 * index, builds three action objects for it (click, edit description, delete) and passes them with
 * the server to AdminServerCard. The constructor's MutableState holders, scope and context are
 * handed unchanged to those action objects.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminServerDetail
import kotlinx.coroutines.CoroutineScope

class AdminServerItemContent(
    private val items: List<AdminServerDetail>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val isLoadingServers: MutableState<Boolean>,
    private val serversList: MutableState<List<AdminServerDetail>>,
    private val isLoadingOverview: MutableState<Boolean>,
    private val overviewData: MutableState<AdminOverviewResponse?>,
    private val editDescValue: MutableState<String>,
    private val serverToEditDesc: MutableState<AdminServerDetail?>,
    private val serverToDelete: MutableState<AdminServerDetail?>
) {

    @Composable
    operator fun invoke(
        it: LazyItemScope,
        index: Int
    ) {
        // The index must come from this same list; an index outside it makes the lookup throw
        // IndexOutOfBoundsException.
        val server = items[index]
        // Unlike the edit and delete callbacks, this toggle action is not wrapped in remember, so
        // a new instance is built on every recomposition.
        val onClick = ToggleServerAction(
            server,
            coroutineScope,
            context,
            isLoadingServers,
            serversList,
            isLoadingOverview,
            overviewData
        )
        // The edit and delete callbacks are kept across recompositions while the server stays the same
        val onEditDescClick = remember(server) {
            EditServerDescriptionAction(
                server,
                editDescValue,
                serverToEditDesc
            )
        }
        val onDeleteClick = remember(server) {
            DeleteServerAction(
                server,
                serverToDelete
            )
        }
        AdminServerCard(
            server = server,
            onClick = onClick,
            onEditDescClick = onEditDescClick,
            onDeleteClick = onDeleteClick
        )
    }
}

/*
 * Fetches the overview in a coroutine on the given scope, writes the result into the shared state,
 * and shows a short toast with the exception text when the fetch fails.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reloads the platform overview (totals, server status, recent users); on failure the overview
 * already shown stays.
 */
internal fun refreshOverview(
    scope: CoroutineScope,
    context: Context,
    isLoadingOverviewState: MutableState<Boolean>,
    overviewDataState: MutableState<AdminOverviewResponse?>
) {
    scope.launch {
        isLoadingOverviewState.value = true
        val result = SyncRepository.getAdminOverview()
        result.getOrNull()?.let { overviewDataState.value = it }
        result.exceptionOrNull()?.let {
            Toast.makeText(context, "Ошибка загрузки статистики: ${it.localizedMessage}", Toast.LENGTH_SHORT).show()
        }
        // This is reset after both branches, so the loading flag drops whether the fetch succeeded
        // or failed.
        isLoadingOverviewState.value = false
    }
}

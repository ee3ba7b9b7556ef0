package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminUserCard
import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Looks the query up (ID, @username…) and shows the card found; a miss clears the card and says
 * why in a toast.
 */
internal fun searchUser(
    scope: CoroutineScope,
    context: Context,
    isSearching: MutableState<Boolean>,
    selectedUser: MutableState<AdminUserCard?>,
    query: String
) {
    scope.launch {
        isSearching.value = true
        val result = SyncRepository.getAdminUser(query.trim())
        isSearching.value = false
        val res = result.getOrNull()
        selectedUser.value = res?.user
        if (res?.user == null) {
            val reason = res?.error ?: res?.message ?: result.exceptionOrNull()?.localizedMessage
            Toast.makeText(context, reason ?: "Пользователь не найден", Toast.LENGTH_SHORT).show()
        }
    }
}

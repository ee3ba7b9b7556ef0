/*
 * Draws the user-search block of an admin panel list item: a caption, a single-line text field
 * bound to searchQuery, and a button that starts a user lookup. Typing goes through
 * SearchQuerySetter. The button runs UserSearchAction and hands it the same query, scope, context,
 * isSearching and selectedUser states. Its enabled flag depends on isSearching and on the query
 * text, so clicks are blocked while a search is marked as running.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.AdminUserCard
import com.miderio.ucshield.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope

/**
 * The caller owns all five states. They must be remembered above this call for the query and
 * search status to survive recomposition.
 */
@Composable
internal fun LazyItemScope.AdminPanelSheetUserSearchItem(
    searchQuery: MutableState<String>,
    scope: CoroutineScope,
    context: Context,
    isSearching: MutableState<Boolean>,
    selectedUser: MutableState<AdminUserCard?>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "🔍 ПОИСК ПОЛЬЗОВАТЕЛЯ",
            color = AppTheme.colors.textSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The field shows searchQuery.value, and every edit is routed back through
            // SearchQuerySetter. So what is displayed is whatever that setter stores.
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = SearchQuerySetter(searchQuery),
                modifier = Modifier.weight(1f),
                placeholder = { Text("ID, @ник или 0x адрес", fontSize = 12.sp) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color(0xFFFFD700),
                    unfocusedBorderColor = AppTheme.colors.surfaceBorder
                )
            )
            // The button is enabled only when no search is in progress and the query has
            // non-whitespace text; a query of "   " leaves it disabled. The container is gold on a
            // dark theme and amber on a light one, with black content in both.
            Button(
                onClick = UserSearchAction(searchQuery, scope, context, isSearching, selectedUser),
                enabled = !isSearching.value && searchQuery.value.isNotBlank(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (AppTheme.colors.isDark) Color(0xFFFFD700) else Color(0xFFB45309),
                    contentColor = Color.Black
                )
            ) {
                // The label gets isSearching so it can change while a search is running.
                SearchButtonLabel(isSearching)
            }
        }
    }
}

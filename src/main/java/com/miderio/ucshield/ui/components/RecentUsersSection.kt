/*
 * Draws, inside one lazy list item, a horizontal row of tappable chips for the recent users found
 * in the shared overview state. Reading the overview and selected-user states during composition
 * makes the row recompose when either changes. Each chip hands its tap to an AdminRecentUserClick
 * built from the same search query, scope, context, searching flag and selected-user states.
 * Nothing is drawn while the overview is null or its recent list is empty.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * Row of recent users shown as tappable chips.
 */
internal class RecentUsersSection(private val overviewDataState: MutableState<com.miderio.ucshield.data.AdminOverviewResponse?>, private val selectedUserState: MutableState<com.miderio.ucshield.data.AdminUserCard?>, private val searchQueryState: MutableState<String>, private val scope: kotlinx.coroutines.CoroutineScope, private val context: android.content.Context, private val isSearchingState: MutableState<Boolean>) {
    /**
     * Declared as an operator so an instance can be called like a composable function from a lazy
     * list item block.
     */
    @Composable
operator fun invoke(itemScope: LazyItemScope) {
        // A null overview falls back to an empty list, so the section stays hidden until data
        // arrives.
        val recentUsers = (overviewDataState.value?.recentUsers ?: emptyList())
        if (recentUsers.isNotEmpty()) {
            androidx.compose.foundation.layout.Column(
                verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    "⚡ Недавние пользователи (в 1 тап):",
                    color = AppTheme.colors.textSecondary,
                    fontSize = 10.sp
                )
                LazyRow(
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp)
                ) {
                    // When no user is selected, null never equals a real ID, so no chip is
                    // highlighted.
                    items(recentUsers) { recentUser ->
                        val isSelected = selectedUserState.value?.userId == recentUser.userId
                        // Clipping precedes background and border so all three share the 8 dp
                        // rounded shape, and clickable comes before padding so the padded area
                        // also takes taps.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(AppTheme.colors.background.copy(alpha = 0.7f))
                                .border(
                                    0.5.dp,
                                    if (isSelected) Color(0xFFFFD700) else AppTheme.colors.surfaceBorder,
                                    RoundedCornerShape(8.dp)
                                )
                                .clickable(
                                    onClick = AdminRecentUserClick(recentUser, searchQueryState, scope, context, isSearchingState, selectedUserState)
                                )
                                .padding(horizontal = 8.dp, vertical = 5.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Blank strings count as missing: username "" with first name "Ann"
                            // gives "Ann", while both blank falls back to the numeric ID.
                            val label = when {
                                recentUser.username?.isNotBlank() == true -> "@${recentUser.username}"
                                recentUser.firstName?.isNotBlank() == true -> recentUser.firstName
                                else -> recentUser.userId.toString()
                            }
                            // Banned users' labels turn red; the gold border marks selection, so
                            // both states can show at once.
                            Text(
                                label,
                                color = if (recentUser.isBanned) Color.Red else AppTheme.colors.textPrimary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }
        }
    }
}

/*
 * Builds the card for the selected user as one lazy list item. It shows who the user is with a
 * copy-id button, the balance and days, and ban and IP notes. Below that are action rows for
 * subscription days, balance, ban toggle, peer sync and a direct message. Every action is a
 * separate handler object given the same scope, selectedUser, context, isExecutingAction flag and
 * overview states. One read of isExecutingAction per composition disables all action buttons
 * together while one runs.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminUserCard
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.ErrorRed
import kotlinx.coroutines.CoroutineScope

/**
 * The card of the user found: who it is, balance and days left, and every action on the user
 * (days, balance, ban, peers, a message). Nothing shows until a user is found.
 */
@Composable
internal fun LazyItemScope.AdminPanelSheetUserActionsItem(
    selectedUser: MutableState<AdminUserCard?>,
    context: Context,
    scope: CoroutineScope,
    isExecutingAction: MutableState<Boolean>,
    isLoadingOverview: MutableState<Boolean>,
    overviewData: MutableState<AdminOverviewResponse?>,
    balanceInput: MutableState<String>,
    daysInput: MutableState<String>,
    msgInput: MutableState<String>
) {
    // Returning early makes the item draw nothing while no user is selected. user is the value of
    // selectedUser for this composition, so reassigning selectedUser redraws the card with the new
    // values.
    val user = selectedUser.value ?: return
    // Only buttons use this flag. The text fields get no enabled argument, so they stay editable
    // while an action runs.
    val enabled = !isExecutingAction.value
    // The order clip, background, border, padding keeps the fill inside the 14 dp corners, draws
    // the border on the same shape and puts the padding inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(AppTheme.colors.background.copy(alpha = 0.5f))
            .border(1.dp, CyberBorder, RoundedCornerShape(14.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The username part is added only when present. For example, firstName "A" with
            // username "b" gives "A (@b)", and both null give "Юзер".
            Text(
                (user.firstName ?: "Юзер") + (user.username?.let { " (@$it)" } ?: ""),
                modifier = Modifier.weight(1f),
                color = AppTheme.colors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // The copy action gets the user value, not the state holder, so it copies the id shown
            // on this composition.
            TextButton(onClick = CopyUserIdAction(context, user)) { Text("ID ${user.userId} 📋", fontSize = 11.sp) }
        }
        // Balance and days are inserted as raw values with no formatting.
        Text("💰 Баланс: ${user.balance} ₽ · ⏳ Дней: ${user.daysLeft}", color = AppTheme.colors.textPrimary, fontSize = 12.sp)
        if (user.isBanned) {
            Text("⛔ Заблокирован", color = ErrorRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        // The IP line is hidden for a null, empty or whitespace-only address.
        if (!user.ipAddress.isNullOrBlank()) {
            Text("IP: ${user.ipAddress}", color = AppTheme.colors.textSecondary, fontSize = 11.sp)
        }

        Text("⏳ ПОДПИСКА", color = AppTheme.colors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // These four chips each take a quarter of the row through AdminActionChip's weight.
            // Each action gets the selectedUser holder, not the user value.
            AdminActionChip("+7д", enabled, AddDays7Action(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData))
            AdminActionChip("+30д", enabled, AddDays30Action(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData))
            AdminActionChip("+90д", enabled, AddDays90Action(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData))
            AdminActionChip("+365д", enabled, AddDays365Action(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData))
        }
        // The typed days value is applied by its own action reading daysInput, and the zero button
        // is a separate action that does not read the field.
        AdminValueRow(
            daysInput, DaysInputChangeHandler(daysInput), "Дней", enabled,
            SetDaysFromInputAction(daysInput, scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData),
            SetDaysZeroAction(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData)
        )

        Text("💰 БАЛАНС", color = AppTheme.colors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // These three chips each take a third of the row.
            AdminActionChip("+60 ₽", enabled, AddBalance60Action(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData))
            AdminActionChip("+150 ₽", enabled, AddBalance150Action(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData))
            AdminActionChip("+500 ₽", enabled, AddBalance500Action(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData))
        }
        // This is the same layout as the days row, bound to balanceInput and its own set and zero
        // actions.
        AdminValueRow(
            balanceInput, BalanceInputChangeHandler(balanceInput), "Рублей", enabled,
            SetBalanceFromInputAction(balanceInput, scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData),
            SetBalanceZeroAction(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData)
        )

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Green marks a banned user and red an active one. The label comes from BanButtonLabel
            // for the same user value, and the toggle action gets both that value and the holder.
            Button(
                onClick = BanToggleAction(user, scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData),
                modifier = Modifier.weight(1f),
                enabled = enabled,
                colors = ButtonDefaults.buttonColors(containerColor = if (user.isBanned) Color(0xFF10B981) else ErrorRed, contentColor = Color.White)
            ) { BanButtonLabel(user) }
            // Peer sync shares the enabled flag and the row width equally with the ban button.
            OutlinedButton(
                onClick = SyncPeersAction(scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData),
                modifier = Modifier.weight(1f),
                enabled = enabled
            ) { Text("🔄 Синхр. пиры", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Edits to the message go through MsgInputChange, not a direct write in this file.
            OutlinedTextField(
                value = msgInput.value,
                onValueChange = MsgInputChange(msgInput),
                modifier = Modifier.weight(1f),
                placeholder = { Text("Сообщение пользователю", fontSize = 12.sp) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // The send button's enabled state depends only on isExecutingAction, not on what
            // msgInput holds.
            Button(
                onClick = SendMessageAction(msgInput, scope, selectedUser, context, isExecutingAction, isLoadingOverview, overviewData),
                enabled = enabled,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFD700), contentColor = Color.Black)
            ) { Text("➤", fontWeight = FontWeight.Bold) }
        }
    }
}

/**
 * The RowScope receiver allows weight(1f), so chips in one row split it evenly. The zero content
 * padding leaves room for labels such as "+365д" in a narrow chip.
 */
@Composable
private fun RowScope.AdminActionChip(label: String, enabled: Boolean, onClick: () -> Unit) {
    // Label text stays the same whether enabled or not. Only the button's enabled look changes.
    OutlinedButton(onClick = onClick, modifier = Modifier.weight(1f), enabled = enabled, contentPadding = PaddingValues(0.dp)) {
        Text(label, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

// A number field with its set button and a reset to 0.
@Composable
private fun AdminValueRow(
    input: MutableState<String>,
    onValueChange: (String) -> Unit,
    placeholder: String,
    enabled: Boolean,
    onSet: () -> Unit,
    onZero: () -> Unit
) {
    // The field takes the width left after both buttons are measured at their own size.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        // The field only reads input.value here, and every change is handed to onValueChange.
        OutlinedTextField(
            value = input.value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            placeholder = { Text(placeholder, fontSize = 12.sp) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp)
        )
        // Set and zero share one enabled flag, so neither can run while another action is
        // executing.
        Button(onClick = onSet, enabled = enabled) { Text("Установить", fontSize = 11.sp) }
        // Reset calls its own callback and does not clear the text in the field.
        OutlinedButton(onClick = onZero, enabled = enabled) { Text("0", fontSize = 11.sp) }
    }
}

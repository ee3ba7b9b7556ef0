package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * The admin sheet's fixed pieces under the names its callers use. AdminPanelSheetLambda1..15 are
 * lambda-1, 10..19, 2, 20..22 in the compiler's order; the rest are written here. AdminPanelSheet.kt
 * itself keeps no lambda of its own that captures nothing, so the compiler makes no object of this
 * name for it.
 */
internal object `ComposableSingletons$AdminPanelSheetKt` {
    val `lambda-1`: @Composable () -> Unit = AdminPanelSheetLambda1

    val `lambda-2`: @Composable () -> Unit = AdminPanelSheetLambda12

    val `lambda-12`: @Composable RowScope.() -> Unit = {
        Text("➕ ДОБАВИТЬ СЕРВЕР", fontWeight = FontWeight.Bold)
    }

    // Servers still loading
    val `lambda-13`: @Composable LazyItemScope.() -> Unit = { AdminListSpinner() }

    val `lambda-14`: @Composable LazyItemScope.() -> Unit = {
        Text("Серверов нет", modifier = Modifier.padding(16.dp), color = AppTheme.colors.textSecondary, fontSize = 12.sp)
    }

    // Back from a conversation to the ticket list
    val `lambda-15`: @Composable RowScope.() -> Unit = {
        Text("← Назад", fontSize = 12.sp)
    }

    val `lambda-16`: @Composable RowScope.() -> Unit = {
        Text("✅ Закрыть тикет", color = Color(0xFF10B981), fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    // Messages still loading
    val `lambda-17`: @Composable LazyItemScope.() -> Unit = { AdminListSpinner() }

    val `lambda-18`: @Composable LazyItemScope.() -> Unit = AdminPanelSheetLambda10

    val `lambda-19`: @Composable RowScope.() -> Unit = AdminPanelSheetLambda11

    val `lambda-20`: @Composable () -> Unit = AdminPanelSheetLambda13

    val `lambda-21`: @Composable () -> Unit = AdminPanelSheetLambda14

    val `lambda-22`: @Composable () -> Unit = AdminPanelSheetLambda15

    // Tickets still loading
    val `lambda-23`: @Composable LazyItemScope.() -> Unit = { AdminListSpinner() }

    val `lambda-24`: @Composable LazyItemScope.() -> Unit = {
        Text("Обращений нет", modifier = Modifier.padding(16.dp), color = AppTheme.colors.textSecondary, fontSize = 12.sp)
    }

    val `lambda-25`: @Composable RowScope.() -> Unit = {
        Text("🚀 Развернуть", fontWeight = FontWeight.Bold)
    }

    val `lambda-26`: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    // Title of the add-server dialog
    val `lambda-27`: @Composable () -> Unit = {
        Text("🖥 Новый сервер", fontWeight = FontWeight.Bold)
    }

    // Title and confirm label of the delete dialog
    val `lambda-28`: @Composable () -> Unit = {
        Text("🗑 Удалить сервер?", fontWeight = FontWeight.Bold)
    }

    val `lambda-29`: @Composable RowScope.() -> Unit = {
        Text("Удалить", color = Color(0xFFEF4444), fontWeight = FontWeight.Bold)
    }

    // Label of the description field
    val `lambda-30`: @Composable () -> Unit = {
        Text("Описание")
    }

    val `lambda-39`: @Composable RowScope.() -> Unit = {
        Text("Сохранить", fontWeight = FontWeight.Bold)
    }

    val `lambda-40`: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }
}

@Composable
private fun AdminListSpinner() {
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Color(0xFFFFD700))
    }
}

/*
 * Stacks the report dialog's bold heading above a smaller 13.sp secondary line. Both take their
 * colours from AppTheme, so they follow the light or dark theme.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme

/** Title of the report dialog. */
@Composable
internal fun SupportMenuReportTitle() {
    Column {
        Text("Отчет об ошибке", color = AppTheme.colors.textPrimary, fontWeight = FontWeight.Bold)
        // The 4.dp gap keeps the two lines grouped as one title block.
        Spacer(modifier = Modifier.height(4.dp))
        Text("Опишите с которыми возникли", color = AppTheme.colors.textSecondary, fontSize = 13.sp)
    }
}

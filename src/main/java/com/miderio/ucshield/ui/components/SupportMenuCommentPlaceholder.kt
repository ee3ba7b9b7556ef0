/*
 * Supplies the 12sp placeholder text that commentFieldPlaceholder wraps.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun SupportMenuCommentPlaceholder() {
        Text("Комментарий (необязательно)...", fontSize = 12.sp)
    }

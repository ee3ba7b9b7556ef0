/*
 * Shows the given version name after a "v. " prefix as a large extra-bold light-gold heading, so
 * 1.4.2 appears as v. 1.4.2.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.lightGold

/**
 * The name is fixed at construction, so showing a different version needs a new instance.
 */
internal class VersionLabel(private val targetVersionName: String) {
    @Composable
    fun invoke() {
        Text(
            text = "v. $targetVersionName",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 9.dp),
            color = lightGold,
            fontSize = 26.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.2.sp
        )
    }
}

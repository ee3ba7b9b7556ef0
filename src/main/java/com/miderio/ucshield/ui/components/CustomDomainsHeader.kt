/*
 * Draws the caption above the user-added domains in a lazy list, showing how many domains passed
 * the filter.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme

@Composable
internal fun LazyItemScope.CustomDomainsHeader(
    filteredCustomDomains: List<String>,
) {
            // The count is the filtered list's size, so an empty filter result shows (0); in dark
            // theme the caption uses lightGold instead of primary.
            Text(
                text = "ВАШИ ДОБАВЛЕННЫЕ САЙТЫ (${filteredCustomDomains.size})",
                color = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 4.dp),
            )
}

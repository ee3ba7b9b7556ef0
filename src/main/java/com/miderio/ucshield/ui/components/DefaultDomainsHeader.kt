/*
 * Draws the caption above the built-in domain list in a lazy list, with the count of domains that
 * passed the filter.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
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
internal fun LazyItemScope.DefaultDomainsHeader(
    filteredDefaultDomains: List<String>,
) {
            // Adds 8 dp of space above the caption, separating this section from the items before
            // it.
            Spacer(modifier = Modifier.height(8.dp))
            // Uses textSecondary in both themes, unlike the custom-domain caption, whose color
            // depends on the theme.
            Text(
                text = "БАЗОВЫЕ САЙТЫ РФ (${filteredDefaultDomains.size})",
                color = AppTheme.colors.textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 4.dp),
            )
}

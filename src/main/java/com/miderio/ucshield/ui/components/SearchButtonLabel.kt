/*
 * Draws the inside of a search button's row. While the shared searching flag is true it shows a
 * small black spinner, and otherwise a short bold label, and each change of the flag swaps one for
 * the other.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.SearchButtonLabel(isSearching: MutableState<Boolean>) {
    // Reading the state's value here subscribes this composable, so flipping the flag redraws the
    // label.
    if (isSearching.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.Black,
            strokeWidth = 2.dp
        )
    } else {
        Text(
            text = "Найти",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

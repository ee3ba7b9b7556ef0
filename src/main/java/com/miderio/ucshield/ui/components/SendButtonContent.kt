/*
 * Draws the inner content of the send button from the shared sending flag. While a send is in
 * progress it shows a small black spinner, and otherwise a black send icon of the same 20 dp size.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun SendButtonContent(isSending: MutableState<Boolean>) {
    // Reading the state value here subscribes this composable, so flipping the flag recomposes it
    // and swaps the spinner and the icon.
    if (isSending.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.Black,
            strokeWidth = 2.dp,
        )
    } else {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Send,
            contentDescription = "Отправить",
            modifier = Modifier.size(20.dp),
            tint = Color.Black,
        )
    }
}

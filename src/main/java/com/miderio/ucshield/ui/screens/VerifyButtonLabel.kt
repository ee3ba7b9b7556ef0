/*
 * Draws the code-login button's label, with a small progress spinner and gap before the text while
 * a code check runs.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.textPrimary

@Composable
internal fun RowScope.VerifyButtonLabel(isVerifyingCode: MutableState<Boolean>) {
    // Reading the state's value here makes the label recompose when the flag changes, so the
    // spinner appears and disappears on its own.
    if (isVerifyingCode.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = textPrimary,
            strokeWidth = 2.dp
        )
        // The gap exists only alongside the spinner, so the idle label has no leading space.
        Spacer(Modifier.width(8.dp))
    }
    Text(
        text = "ВОЙТИ ПО КОДУ",
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp
    )
}

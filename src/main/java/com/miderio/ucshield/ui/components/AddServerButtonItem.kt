/*
 * Full-width rounded button shown as a lazy-list item that opens the add-server dialog. Its click
 * handler is a ResetAddServerForm built from the form's state holders, so each press first
 * restores the form's starting values and then raises showAddServerDialog.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.miderio.ucshield.ui.theme.AppTheme

@Composable
internal fun LazyItemScope.AddServerButtonItem(
    newHost: MutableState<String>,
    newSshPort: MutableState<String>,
    newSshUser: MutableState<String>,
    newSshPass: MutableState<String>,
    newAwgPort: MutableState<String>,
    newName: MutableState<String>,
    newDesc: MutableState<String>,
    showAddServerDialog: MutableState<Boolean>
) {
    // Built once by remember with no keys, so the handler keeps the state holders passed in on the
    // first composition.
    val onClick = remember { ResetAddServerForm(newHost, newSshPort, newSshUser, newSshPass, newAwgPort, newName, newDesc, showAddServerDialog) }
    // Container color follows the theme's dark flag, while the content color stays black in both
    // themes.
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = if (AppTheme.colors.isDark) Color(0xFFFFD700) else Color(0xFFB45309), contentColor = Color.Black), content = ComposableSingletonsAdminPanelSheetKt.addServerLabel)
}

/*
 * Renders a Compose form for the fields of a new server, with every field bound to a MutableState
 * that the caller supplies. The class keeps no state of its own. Reading each `.value` inside
 * invoke makes the composition track that state, so a change from a field handler or from the
 * caller recomposes the form. Each field passes its edits through its own handler object built on
 * the matching state. The caller owns isDeployingServer, which decides whether a progress row
 * appears under the fields.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.ui.theme.AppTheme

/**
 * Server deployment form shown inside [AdminPanelSheet].
 */
internal class AdminAddServerForm(
    private val newHost: MutableState<String>,
    private val newSshPort: MutableState<String>,
    private val newSshUser: MutableState<String>,
    private val newSshPass: MutableState<String>,
    private val showPassword: MutableState<Boolean>,
    private val newAwgPort: MutableState<String>,
    private val newName: MutableState<String>,
    private val newDesc: MutableState<String>,
    private val isDeployingServer: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Horizontal padding is zero, so the fields line up with the edges of the enclosing
        // layout. Only 4dp of vertical padding is added, with 10dp between the children.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = "Мастер настройки AmneziaWG:\nАвтоматическая установка Docker, развертывание amnezia-awg2 и iptables NAT.",
                color = AppTheme.colors.textSecondary,
                fontSize = 11.sp
            )
            // The field shows whatever newHost holds. A new HostChangeHandler is built on each
            // recomposition, but it wraps the same state object every time.
            OutlinedTextField(
                value = newHost.value,
                onValueChange = HostChangeHandler(newHost),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("IP-адрес / Хост VPS") },
                placeholder = { Text("например, 203.0.113.10") },
                singleLine = true
            )
            // Equal weights of 1 split the width evenly after the 8dp gap, so the port and login
            // fields are always the same width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedTextField(
                    value = newSshPort.value,
                    onValueChange = SshPortChangeHandler(newSshPort),
                    modifier = Modifier.weight(1f),
                    label = { Text("SSH Порт") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = newSshUser.value,
                    onValueChange = SshUserChangeHandler(newSshUser),
                    modifier = Modifier.weight(1f),
                    label = { Text("SSH Логин") },
                    singleLine = true
                )
            }
            // The visualTransformation is chosen from showPassword.value: true shows plain text
            // and false masks it with PasswordVisualTransformation. Only the display changes,
            // because newSshPass holds the typed text in both cases. The trailing icon is built
            // from the same showPassword state.
            OutlinedTextField(
                value = newSshPass.value,
                onValueChange = NewSshPassSetter(newSshPass),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("SSH Пароль") },
                trailingIcon = { PasswordVisibilityToggle(showPassword)() },
                visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
                singleLine = true
            )
            // Weights of 1 and 1.5 give the port field 40% and the name field 60% of the width
            // left after the gap. For example, a 300dp row less the 8dp gap leaves 292dp, which
            // splits into 116.8dp and 175.2dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedTextField(
                    value = newAwgPort.value,
                    onValueChange = NewAwgPortSetter(newAwgPort),
                    modifier = Modifier.weight(1f),
                    label = { Text("Порт UDP") },
                    placeholder = { Text("например, 5302") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = newName.value,
                    onValueChange = NewNameSetter(newName),
                    modifier = Modifier.weight(1.5f),
                    label = { Text("Название") },
                    placeholder = { Text("например, FastVPN") },
                    singleLine = true
                )
            }
            // Nothing in this form checks whether the description or any other field is empty.
            OutlinedTextField(
                value = newDesc.value,
                onValueChange = NewDescSetter(newDesc),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Описание (Optional)") },
                placeholder = { Text("прим: Germany Core") },
                singleLine = true
            )
            // The progress row is present only while isDeployingServer is true. Nothing here
            // disables the fields, so they stay editable during a deploy.
            if (isDeployingServer.value) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The indicator and the message share one color, and the 20dp size keeps the
                    // spinner about as tall as the 12sp text.
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color(0xFFFFD700),
                        strokeWidth = 2.dp
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // The time shown in the message is fixed text, and no timer in this code
                    // updates it.
                    Text(
                        "Деплой на VPS (до 30 сек)...",
                        color = Color(0xFFFFD700),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

/*
 * Builds the cards of the settings sheet from one shared frame and one switch row. Each section
 * reads its values from State passed in by the caller and sends changes to ThemeManager or to
 * action objects, so a switch or slider moves only once that state is updated. Sections that do
 * network or system work take a CoroutineScope and Context and only pass them on to their actions.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.SyncResponse
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.ThemeManager
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope

// Sections of the settings sheet that LazySettingsContent lists, each in the same card as DnsModeSection.

@Composable
internal fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Clip comes before background so the fill is rounded, and padding follows border so the
    // content sits 14.dp inside the outline.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(AppTheme.colors.background.copy(alpha = 0.5f))
            .border(1.dp, AppTheme.colors.accentGold.copy(alpha = 0.3f), RoundedCornerShape(14.dp))
            .padding(14.dp)
    ) {
        // The title is light gold on a dark theme and the primary colour on a light one.
        Text(title, color = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
        Spacer(Modifier.height(8.dp))
        // Content runs in this Column's scope, so the section's children stack under the title and
        // the 8.dp gap.
        content()
    }
}

@Composable
private fun SettingsSwitchRow(title: String, desc: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The whole row toggles, so a tap on the text works as one on the switch.
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onCheckedChange).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
            Text(title, color = AppTheme.colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(desc, color = AppTheme.colors.textSecondary, fontSize = 10.sp)
        }
        // With onCheckedChange null, the switch takes no clicks itself. The row's toggleable
        // handles every tap, so one tap flips the value once, not twice.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(checkedThumbColor = AppTheme.colors.surface, checkedTrackColor = AppTheme.colors.accentGold)
        )
    }
}

@Composable
internal fun ThemeSection(isDark: State<Boolean>) {
    SettingsCard("🎨 ОФОРМЛЕНИЕ") {
        SettingsSwitchRow("🌙 Тёмная тема", "Выключите для светлого оформления", isDark.value, ThemeManager::setDarkTheme)
    }
}

@Composable
internal fun FontScaleSection(userFontScale: State<Float>) {
    SettingsCard("🔠 РАЗМЕР ТЕКСТА") {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // The label rounds the scale to a whole percent: 1.15 gives 115.0, shown as "115%".
            Text("${(userFontScale.value * 100).roundToInt()}%", color = AppTheme.colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            TextButton(onClick = ThemeManager::resetUserFontScale, content = ComposableSingletonsAppSettingsSheetKt.resetFontScaleLabel)
        }
        // ThemeManager clamps the scale to 0.85..1.30, the slider's range.
        Slider(
            value = userFontScale.value,
            onValueChange = ThemeManager::setUserFontScale,
            valueRange = 0.85f..1.30f,
            colors = SliderDefaults.colors(thumbColor = AppTheme.colors.accentGold, activeTrackColor = AppTheme.colors.accentGold)
        )
    }
}

@Composable
internal fun TunnelConfigSection(onOpenTunnelConfig: () -> Unit) {
    SettingsCard("🧩 ИСКЛЮЧЕНИЯ ТУННЕЛЯ") {
        // clickable comes after clip, so the press ripple stays inside the rounded corners, and a
        // tap anywhere on the row calls onOpenTunnelConfig.
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable(onClick = onOpenTunnelConfig).padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Приложения и сайты в обход VPN", modifier = Modifier.weight(1f), color = AppTheme.colors.textPrimary, fontSize = 13.sp)
            Text("›", color = AppTheme.colors.accentGold, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
}

// Devices of the account; every device but this one can be unlinked.
@Composable
internal fun ProfileSection(profile: State<SyncResponse?>, scope: CoroutineScope, context: Context) {
    // Without a profile, the function returns before SettingsCard, so the section draws nothing at
    // all.
    val p = profile.value ?: return
    SettingsCard("👤 ПРОФИЛЬ") {
        // The handle is appended only when username is set: userId 7 with username "abc" gives
        // "ID: 7 • @abc", and with no username just "ID: 7".
        Text("ID: ${p.userId}" + (p.username?.let { " • @$it" } ?: ""), color = AppTheme.colors.textPrimary, fontSize = 13.sp)
        // The count comes from the size of the devices list and the limit from maxDevices, for
        // example "2 из 3".
        Text("📱 Устройства: ${p.devices.size} из ${p.maxDevices}", color = AppTheme.colors.textSecondary, fontSize = 11.sp)
        for (dev in p.devices) {
            Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    // A device without a name shows its deviceId. The current device is marked
                    // here and, further down, gets no unlink button.
                    Text((dev.deviceName ?: dev.deviceId) + if (dev.isCurrent) " (это устройство)" else "", color = AppTheme.colors.textPrimary, fontSize = 12.sp)
                    // listOfNotNull drops a missing platform or IP, so when both are missing the
                    // second line is empty.
                    Text(listOfNotNull(dev.platform, dev.ipAddress).joinToString(" • "), color = AppTheme.colors.textSecondary, fontSize = 10.sp)
                }
                if (!dev.isCurrent) {
                    // A new removeDeviceAction is built on each recomposition for this row's
                    // device.
                    IconButton(onClick = removeDeviceAction(scope, dev, context), content = ComposableSingletonsAppSettingsSheetKt.unlinkDeviceIcon)
                }
            }
        }
    }
}

@Composable
internal fun SettingsSection(
    watchdogEnabled: State<Boolean>,
    bootAutoStartEnabled: State<Boolean>,
    profile: State<SyncResponse?>,
    autoRenewEnabled: State<Boolean>,
    scope: CoroutineScope,
    context: Context,
    showQsTileHelpDialog: MutableState<Boolean>,
) {
    SettingsCard("⚙️ ПАРАМЕТРЫ") {
        // WatchdogToggle and BootAutoStartToggle are passed as the handlers, while the switches
        // show only the State values given in.
        SettingsSwitchRow("📡 Сторож сети", "Переподключает VPN при смене или потере сети", watchdogEnabled.value, WatchdogToggle)
        SettingsSwitchRow("🚀 Автозапуск", "Подключает VPN после перезагрузки телефона", bootAutoStartEnabled.value, BootAutoStartToggle)
        // Auto-renew is an account setting, so it shows only with a profile.
        if (profile.value != null) {
            // Unlike the other two toggles, AutoRenewToggle takes scope, and a new one is built on
            // each recomposition.
            SettingsSwitchRow("🔄 Автопродление", "Продлевает подписку с баланса", autoRenewEnabled.value, AutoRenewToggle(scope))
        }
        Spacer(Modifier.height(8.dp))
        // The action gets the caller's showQsTileHelpDialog holder along with context and scope.
        OutlinedButton(
            onClick = AddQsTileAction(context, scope, showQsTileHelpDialog),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            content = ComposableSingletonsAppSettingsSheetKt.addQsTileLabel
        )
        // OpenPrivacyPolicyAction receives the profile State itself, not a value read at this
        // point.
        TextButton(onClick = OpenPrivacyPolicyAction(context, profile), modifier = Modifier.fillMaxWidth()) {
            Text("Политика конфиденциальности", color = AppTheme.colors.textSecondary, fontSize = 12.sp)
        }
    }
}

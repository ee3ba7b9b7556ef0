/*
 * Holds fixed composable lambdas for the dashboard screen as single shared values, so the same
 * instance is reused wherever one is passed. Most render one Text label and read AppTheme.colors
 * when invoked, so their colours follow the active theme.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.moonAccentPurple

internal object ComposableSingletonsDashboardScreenKt {
  
  val gamingStabilityLabel: @Composable (RowScope.() -> Unit) = {
			Text(text = "🎮 Стабильность в играх", fontSize = 13.sp, fontWeight = FontWeight.Bold)
		}
  /**
   * Uses accentGold on a dark theme and moonAccentPurple otherwise, re-evaluated on each
   * composition.
   */
  val configureRoutingLabel: @Composable (RowScope.() -> Unit) = {
  			val color = if (AppTheme.colors.isDark) AppTheme.colors.accentGold else moonAccentPurple
			Text(
				text = "Настроить ⚙️",
				color = color,
				fontSize = 11.sp,
				fontWeight = FontWeight.Bold
			)
		}
	
	val openVpnSettingsLabel: @Composable (RowScope.() -> Unit) = {
  			Text(
				text = "⚙️ Открыть настройки VPN",
				color = AppTheme.colors.accentGold,
				fontWeight = FontWeight.Bold
			)
		}
	
	/**
	 * Uses textSecondary at normal weight, unlike the bold gold label in openVpnSettingsLabel.
	 */
	val copyAdbCommandLabel: @Composable (RowScope.() -> Unit) = {
  			Text(
				text = "📋 Скопировать команду ADB",
				color = AppTheme.colors.textSecondary
			)
		}
	
	val headUnitDialogTitle: @Composable () -> Unit = {
  			Text(
				text = "⚙️ Настройка VPN на автомагнитоле",
				color = AppTheme.colors.textPrimary,
				fontWeight = FontWeight.Bold
			)
		}
	
	/**
	 * Says the firmware lacks the system VPN consent dialog and offers two ways to allow VPN:
	 * system settings, or the adb appops command that allows ACTIVATE_VPN for this package.
	 */
	val headUnitDialogText: @Composable () -> Unit = {
  			Text(
				text = "На вашей прошивке (ГУ TS20 / UIS7870) отсутствует системный диалог подтверждения VPN (VpnDialogs).\n\nРазрешите VPN вручную в системных настройках или выполните команду через ADB:\nadb shell cmd appops set com.miderio.ucshield ACTIVATE_VPN allow",
				color = AppTheme.colors.textSecondary,
				fontSize = 13.sp
			)
		}
	
	val deviceLimitNoConfirmButton: @Composable () -> Unit = {
		}
	
	val deviceLimitNoDismissButton: @Composable () -> Unit = {
		}

	val deviceLimitTitle: @Composable () -> Unit = {
			Text("📱 Лимит устройств")
		}

	val retryLabel: @Composable (RowScope.() -> Unit) = {
			Text("Повторить")
		}

	/**
	 * No explicit colour, so the Text takes the content colour of its enclosing scope.
	 */
	val unlinkDeviceLabel: @Composable (RowScope.() -> Unit) = {
  			Text(text = "Отвязать", fontSize = 11.sp, fontWeight = FontWeight.Bold)
		}
	
}

/*
 * Fills a lazy list with the settings screen's sections, one item each, in a fixed order and
 * followed by a bottom spacer. The constructor captures Compose State holders plus the scope,
 * context and dialog flag. invoke hands each section the State objects themselves rather than
 * their current values, so reading them is left to the sections.
 */
package com.miderio.ucshield.ui.components

import android.content.Context

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier

import com.miderio.ucshield.data.DnsMode
import com.miderio.ucshield.data.SyncResponse
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TunnelStatus

import kotlinx.coroutines.CoroutineScope

/**
 * Билдер контента LazyColumn с секциями настроек
 * (Theme / FontScale / Tunnel / TunnelConfig / Dns / Profile / Settings) и нижним отступом.
 */
internal class LazySettingsContent(
    private val isDark: androidx.compose.runtime.State<Boolean>,
    private val userFontScale: androidx.compose.runtime.State<Float>,
    private val tunnelStatus: androidx.compose.runtime.State<TunnelStatus>,
    private val currentRoutingMode: androidx.compose.runtime.State<RoutingMode>,
    private val onOpenTunnelConfig: () -> Unit,
    private val currentDnsMode: androidx.compose.runtime.State<DnsMode>,
    private val profile: androidx.compose.runtime.State<SyncResponse?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val watchdogEnabled: androidx.compose.runtime.State<Boolean>,
    private val bootAutoStartEnabled: androidx.compose.runtime.State<Boolean>,
    private val autoRenewEnabled: androidx.compose.runtime.State<Boolean>,
    private val showQsTileHelpDialog: androidx.compose.runtime.MutableState<Boolean>,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    /**
     * Receives a LazyColumn's LazyListScope. Each item call adds one lazily composed entry, so the
     * order of calls here is the on-screen order.
     */
    override fun invoke(lazyColumn: androidx.compose.foundation.lazy.LazyListScope) {
        with(lazyColumn) {
        item { ThemeSection(isDark = isDark) }

        item { FontScaleSection(userFontScale = userFontScale) }

        item {
            // RoutingModeSection is built and then invoked with the item's LazyItemScope, unlike
            // the other sections, which are called directly.
            RoutingModeSection(
                tunnelStatus = tunnelStatus,
                currentRoutingMode = currentRoutingMode,
            ).invoke(this)
        }

        item {
            TunnelConfigSection(onOpenTunnelConfig = onOpenTunnelConfig)
        }

        // DnsModeSection also receives tunnelStatus, so DNS options can reflect the current tunnel
        // state.
        item {
            DnsModeSection(
                tunnelStatus = tunnelStatus,
                currentDnsMode = currentDnsMode,
            )
        }

        // ProfileSection and SettingsSection get the same profile State, scope and context.
        item {
            ProfileSection(
                profile = profile,
                scope = scope,
                context = context,
            )
        }

        // SettingsSection is the only section given the mutable tile-help dialog flag.
        item {
            SettingsSection(
                watchdogEnabled = watchdogEnabled,
                bootAutoStartEnabled = bootAutoStartEnabled,
                profile = profile,
                autoRenewEnabled = autoRenewEnabled,
                scope = scope,
                context = context,
                showQsTileHelpDialog = showQsTileHelpDialog,
            )
        }

        item {
            // Reuses Dimens.HeaderTopPadding, so changing that value also changes this bottom gap.
            Spacer(Modifier.height(Dimens.HeaderTopPadding))
        }
        }
    }
}

/*
 * Wipes all user routing rules from a single menu click: it closes the menu, clears the stored
 * rules, resets every UI mirror to empty or false, saves the config, schedules a reconnect and
 * shows a toast. Reconnects go through the shared reconnectJob holder and tunnelStatus.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.miderio.ucshield.tunnel.TunnelStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ClearRulesAction(
    private val context: Context,
    private val showRulesMenu: MutableState<Boolean>,
    private val excludedPackages: MutableState<Set<String>>,
    private val customIncludedSet: MutableState<Set<String>>,
    private val customDomainsSet: MutableState<Set<String>>,
    private val isWhitelistMode: MutableState<Boolean>,
    private val isSitesWhitelistMode: MutableState<Boolean>,
    private val currentMode: MutableState<RoutingMode>,
    private val scope: CoroutineScope,
    private val reconnectJob: MutableState<Job?>,
    private val tunnelStatus: State<TunnelStatus>
) : () -> Unit {
    override fun invoke() {
        // The menu closes first, so it is dismissed before any of the later work runs.
        showRulesMenu.value = false
        RuAppsSplitTunneling.clearCustomRules()
        // These resets keep the Compose state in line with the rules just cleared, since that
        // state is not re-read from the store.
        excludedPackages.value = emptySet()
        customIncludedSet.value = emptySet()
        customDomainsSet.value = emptySet()
        isWhitelistMode.value = false
        isSitesWhitelistMode.value = false
        // The mode becomes CUSTOM even though the rules are now empty.
        currentMode.value = RoutingMode.CUSTOM
        // Saving comes after both the clear and the UI reset, so the stored config holds the
        // emptied rules.
        SyncRepository.saveCustomRoutingConfig()
        scheduleDebouncedReconnect(scope, reconnectJob, tunnelStatus)
        Toast.makeText(context, "Пользовательские правила очищены", Toast.LENGTH_SHORT).show()
    }
}

package com.miderio.ucshield.ui.components

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TunnelStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * RulesMenuContent — Lambda extracted from TunnelConfigSheet.
 */
internal class RulesMenuContent(
    private val importLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val showRulesMenu: MutableState<Boolean>,
    private val isMergeImport: MutableState<Boolean>,
    private val context: Context,
    private val excludedPackages: MutableState<Set<String>>,
    private val customIncludedSet: MutableState<Set<String>>,
    private val customDomainsSet: MutableState<Set<String>>,
    private val isWhitelistMode: MutableState<Boolean>,
    private val isSitesWhitelistMode: MutableState<Boolean>,
    private val currentMode: MutableState<RoutingMode>,
    private val scope: CoroutineScope,
    private val reconnectJob: MutableState<Job?>,
    private val tunnelStatus: State<TunnelStatus>
) : @Composable ColumnScope.() -> Unit {
    /**
     * Builds the four rules-menu items. Each onClick is a new action object on every
     * recomposition, holding the state objects themselves rather than snapshots of their values.
     */
    @Composable
    override fun invoke(menuScope: ColumnScope) {
        // Replace and merge get the same launcher and the same isMergeImport state, so that flag
        // is the only thing telling the two imports apart.
        DropdownMenuItem(
            text = { Text("Заменить из файла", color = Color(0xFFCBD5E1), fontSize = 14.sp) },
            onClick = ReplaceImportAction(importLauncher, showRulesMenu, isMergeImport)
        )
        DropdownMenuItem(
            text = { Text("Объединить с текущими", color = Color(0xFFCBD5E1), fontSize = 14.sp) },
            onClick = MergeImportAction(importLauncher, showRulesMenu, isMergeImport)
        )
        DropdownMenuItem(
            text = { Text("Поделиться конфигом", color = Color(0xFF60A5FA), fontSize = 14.sp) },
            onClick = ShareRulesAction(context, showRulesMenu)
        )
        // Orange marks the destructive item. Clearing runs at once on click, with no confirmation
        // step.
        DropdownMenuItem(
            text = { Text("Очистить правила", color = Color(0xFFF97316), fontSize = 14.sp) },
            onClick = ClearRulesAction(context, showRulesMenu, excludedPackages, customIncludedSet, customDomainsSet, isWhitelistMode, isSitesWhitelistMode, currentMode, scope, reconnectJob, tunnelStatus)
        )
    }
}

package com.miderio.ucshield.ui.components

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TunnelStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

@Composable
internal fun ColumnScope.RulesMenuContent(
    importLauncher: ManagedActivityResultLauncher<String, Uri?>,
    showRulesMenu: MutableState<Boolean>,
    isMergeImport: MutableState<Boolean>,
    context: Context,
    excludedPackages: MutableState<Set<String>>,
    customIncludedSet: MutableState<Set<String>>,
    customDomainsSet: MutableState<Set<String>>,
    isWhitelistMode: MutableState<Boolean>,
    isSitesWhitelistMode: MutableState<Boolean>,
    currentMode: MutableState<RoutingMode>,
    scope: CoroutineScope,
    reconnectJob: MutableState<Job?>,
    tunnelStatus: State<TunnelStatus>
) {
    /**
     * Builds the four rules-menu items. Each onClick is a new action object on every
     * recomposition, holding the state objects themselves rather than snapshots of their values.
     */
        // Replace and merge get the same launcher and the same isMergeImport state, so that flag
        // is the only thing telling the two imports apart.
        DropdownMenuItem(
            text = ReplaceFromFileLabel.replaceFromFileLabel,
            onClick = LaunchImportReplace(importLauncher, showRulesMenu, isMergeImport)
        )
        DropdownMenuItem(
            text = { MergeFromFileLabel() },
            onClick = LaunchImportMerge(importLauncher, showRulesMenu, isMergeImport)
        )
        DropdownMenuItem(
            text = SaveShareLabel.saveShareLabel,
            onClick = ShareRulesAction(context, showRulesMenu)
        )
        // Red marks the destructive item. Clearing runs at once on click, with no confirmation
        // step.
        DropdownMenuItem(
            text = ClearCustomListLabel.clearCustomListLabel,
            onClick = ClearRulesAction(context, showRulesMenu, excludedPackages, customIncludedSet, customDomainsSet, isWhitelistMode, isSitesWhitelistMode, currentMode, scope, reconnectJob, tunnelStatus)
        )
}

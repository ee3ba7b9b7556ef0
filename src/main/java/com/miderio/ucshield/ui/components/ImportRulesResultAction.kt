/*
 * Turns the Uri returned by the rules file picker into a rules import. The file's text is handed
 * to RuAppsSplitTunneling.importRulesJson with the current merge flag. Only when that succeeds is
 * the sheet's Compose state copied back from RuAppsSplitTunneling and the mode forced to CUSTOM.
 * Then the excluded packages are reloaded on the IO dispatcher and a debounced reconnect is
 * scheduled. A failed read and a rejected file end in the same error toast, and neither touches
 * any state.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.miderio.ucshield.tunnel.TunnelStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Result of the rules file picker opened by LaunchImportReplace / LaunchImportMerge: the file's
 * text goes to importRulesJson in the mode isMergeImport names, then the sheet's state is reread
 * from the store and the new rules are saved and applied.
 */
internal class ImportRulesResultAction(
    private val context: Context,
    private val isMergeImport: MutableState<Boolean>,
    private val excludedPackages: MutableState<Set<String>>,
    private val customIncludedSet: MutableState<Set<String>>,
    private val customDomainsSet: MutableState<Set<String>>,
    private val isWhitelistMode: MutableState<Boolean>,
    private val isSitesWhitelistMode: MutableState<Boolean>,
    private val currentMode: MutableState<RoutingMode>,
    private val scope: CoroutineScope,
    private val reconnectJob: MutableState<Job?>,
    private val tunnelStatus: State<TunnelStatus>
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        // A cancelled picker gives no Uri and changes nothing.
        if (uri == null) return
        // Any exception thrown while opening, reading or importing becomes false, so an unreadable
        // file is reported the same way as invalid rules.
        val imported = try {
            // openInputStream can return null, and use closes the reader even if readText throws.
            val text = context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
            // A null text counts as failure without calling the importer; otherwise the importer's
            // boolean result decides.
            text != null && RuAppsSplitTunneling.importRulesJson(text, isMergeImport.value)
        } catch (e: Exception) {
            false
        }
        // Returning here leaves every MutableState as it was before the picker opened.
        if (!imported) {
            Toast.makeText(context, "Ошибка импорта: неверный файл правил", Toast.LENGTH_SHORT).show()
            return
        }
        // The state is reread from the store after the import, so the sheet shows the merged or
        // replaced result rather than what it held before.
        customIncludedSet.value = RuAppsSplitTunneling.getCustomIncludedPackages()
        customDomainsSet.value = RuAppsSplitTunneling.getCustomDirectDomains()
        isWhitelistMode.value = RuAppsSplitTunneling.isWhitelistMode
        isSitesWhitelistMode.value = RuAppsSplitTunneling.isSitesWhitelistMode
        // The mode is set before loadExcludedPackages is launched, so that call receives
        // currentMode already holding CUSTOM.
        currentMode.value = RoutingMode.CUSTOM
        scope.launch(Dispatchers.IO) {
            loadExcludedPackages(context, currentMode, excludedPackages)
        }
        // The reconnect is scheduled right after the load is launched, without waiting for it to
        // finish.
        scheduleDebouncedReconnect(scope, reconnectJob, tunnelStatus)
        // isMergeImport is read again to choose the toast, which matches the mode used for the
        // import.
        Toast.makeText(context, if (isMergeImport.value) "Правила добавлены к текущим" else "Правила импортированы", Toast.LENGTH_SHORT).show()
    }
}

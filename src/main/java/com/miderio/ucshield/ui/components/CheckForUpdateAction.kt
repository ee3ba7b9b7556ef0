/*
 * Runs an update check as a no-argument callback: it raises the checking flag, then launches a
 * coroutine on the given scope that fetches the latest version info, copies it into shared Compose
 * state and refreshes the profile. It then compares the remote version with the installed code and
 * name, and either switches the about view to update details or shows the already-latest dialog.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.ChangelogDto
import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CheckForUpdateAction(
    private val scope: CoroutineScope,
    private val isCheckingUpdate: MutableState<Boolean>,
    private val currentVersionCode: Int,
    private val currentVersionName: String,
    private val remoteVersionName: MutableState<String?>,
    private val remoteVersionCode: MutableState<Int?>,
    private val remoteApkUrl: MutableState<String?>,
    private val remoteChangelog: MutableState<ChangelogDto?>,
    private val remoteReleaseDate: MutableState<String?>,
    private val viewMode: MutableState<AboutViewMode>,
    private val showLatestVersionDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isCheckingUpdate.value = true
        scope.launch {
            // A failed check yields null, so remote values from an earlier check stay as they
            // were.
            val updateInfo = SyncRepository.checkLatestVersion().getOrNull()
            if (updateInfo != null) {
                // Prefers appVersion and falls back to latestAppVersion when it is null.
                remoteVersionName.value = updateInfo.appVersion ?: updateInfo.latestAppVersion
                remoteVersionCode.value = updateInfo.appVersionCode
                remoteApkUrl.value = updateInfo.apkUrl
                remoteChangelog.value = updateInfo.changelog
                remoteReleaseDate.value = updateInfo.releaseDate
            }

            SyncRepository.syncProfile()
            // The flag is cleared only after syncProfile returns, so the checking state covers
            // both requests.
            isCheckingUpdate.value = false

            // Values from the version check take precedence over the cached profile
            val cachedProfile = SyncRepository.cachedProfile.value
            val targetCode = remoteVersionCode.value ?: cachedProfile?.appVersionCode
            val targetName = remoteVersionName.value ?: cachedProfile?.appVersion

            // For example, remote code 12 against installed code 11 counts as an update, while a
            // null code leaves the decision to the name comparison.
            val hasUpdateByCode = targetCode != null && targetCode > currentVersionCode

            if (hasUpdateByCode || SyncRepository.isVersionNewer(targetName, currentVersionName)) {
                viewMode.value = AboutViewMode.UPDATE_DETAILS
            } else {
                showLatestVersionDialog.value = true
            }
        }
    }
}

package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.SyncResponse
import com.miderio.ucshield.ui.theme.AppTheme
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders the update section of the About dialog. All state lives in caller-owned holders.
 * isDownloading, downloadCompleted and downloadedApkFile pick one of three views: progress,
 * install button or start button.
 */
@Composable
internal fun AboutUpdateDownloadSection(
    isDownloading: MutableState<Boolean>,
    downloadProgress: MutableState<Int>,
    downloadStatusText: MutableState<String?>,
    downloadCompleted: MutableState<Boolean>,
    downloadedApkFile: MutableState<File?>,
    context: Context,
    scope: CoroutineScope,
    targetVersionName: String,
    remoteApkUrl: MutableState<String?>,
    profile: State<SyncResponse?>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        if (isDownloading.value) {
            // Built from the state holder rather than its current value, so one remembered
            // instance serves the whole download while the branch stays composed.
            val progressValue = remember {
                DownloadProgressFraction(downloadProgress)
            }
            LinearProgressIndicator(
                progress = progressValue,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp)),
                color = AppTheme.colors.accentGold,
                trackColor = AppTheme.colors.surfaceBorder,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // A null status shows a generic loading message instead of an empty line.
            Text(
                text = downloadStatusText.value ?: "Загрузка обновления...",
                modifier = Modifier.fillMaxWidth(),
                color = AppTheme.colors.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        } else {
            // Both checks are needed. A completed flag with no file falls through to the start
            // button, so the user can download again.
            if (downloadCompleted.value && downloadedApkFile.value != null) {
                // The action gets the holder, not the file, so it reads the file at click
                // time.
                Button(
                    onClick = InstallApkAction(
                        context = context,
                        downloadedApkFile = downloadedApkFile
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppTheme.colors.buttonBackground,
                        contentColor = AppTheme.colors.buttonText,
                    ),
                    border = BorderStroke(1.dp, AppTheme.colors.buttonBorder),
                ) {
                    AboutDialogInstallUpdateButton()
                }
            } else {
                Button(
                    onClick = {
                        isDownloading.value = true
                        downloadProgress.value = 0
                        downloadStatusText.value = "Подключение к шлюзу обновления..."
                        scope.launch {
                            // A remotely supplied URL wins over the profile's apkUrl. Both are
                            // read when the coroutine runs, not when the button was composed.
                            val finalApkUrl = remoteApkUrl.value ?: profile.value?.apkUrl
                            // The completion and error handlers receive isDownloading. In this
                            // section they are the only code that gets it after the click, when
                            // it is set to true.
                            downloadAndInstallApk(
                                context = context,
                                targetVersion = targetVersionName,
                                remoteApkUrl = finalApkUrl,
                                onProgress = DownloadProgressCallback(
                                    downloadProgress = downloadProgress,
                                    downloadStatusText = downloadStatusText
                                ),
                                onComplete = DownloadCompletedCallback(
                                    isDownloading = isDownloading,
                                    downloadCompleted = downloadCompleted,
                                    downloadedApkFile = downloadedApkFile,
                                    downloadStatusText = downloadStatusText
                                ),
                                onError = DownloadErrorCallback(
                                    context = context,
                                    isDownloading = isDownloading,
                                    downloadStatusText = downloadStatusText
                                )
                            )
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppTheme.colors.buttonBackground,
                        contentColor = AppTheme.colors.buttonText,
                    ),
                    border = BorderStroke(1.dp, AppTheme.colors.buttonBorder),
                ) {
                    AboutDialogDownloadUpdateButton()
                }
            }
        }
    }
}

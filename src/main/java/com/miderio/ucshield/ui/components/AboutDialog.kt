/*
 * Builds a full-screen "about" dialog in Compose, along with the helpers behind its update flow.
 * AboutDialog keeps its navigation, update-check and download state in remembered MutableState
 * holders. It hands them to AboutDialogContent and shows extra dialogs and sheets whenever their
 * boolean flags are true. Server version details come first from the remote* states, then from the
 * cached profile, then from literal defaults. downloadAndInstallApk runs on the IO dispatcher,
 * tries candidate URLs in order and streams the first good response into the cache directory,
 * reporting back on the main thread. launchApkInstaller passes a downloaded file to the system
 * installer through a FileProvider URI.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import com.miderio.ucshield.data.ChangelogDto
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.errorRed
import com.miderio.ucshield.ui.theme.successGreen
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Entry composable; onOpenSupportChat and onLogout are optional callbacks forwarded to the content
 * and to the logout confirmation, and onDismiss closes the whole screen.
 */
@Composable
fun AboutDialog(
    onDismiss: () -> Unit,
    onOpenSupportChat: (() -> Unit)? = null,
    onLogout: (() -> Unit)? = null
) {
    // Context and coroutine scope are handed down so the content can start update checks and
    // downloads that are cancelled when this composable leaves composition.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Получаем версию и статус авторизации пользователя в реальном времени
    val profile = SyncRepository.cachedProfile.collectAsState()

    // Состояния для навигации внутри диалога
    val viewMode = remember { mutableStateOf(AboutViewMode.ABOUT_APP) }
    val showSupportMenu = remember { mutableStateOf(false) }
    val showSupportChat = remember { mutableStateOf(false) }
    val showLatestVersionDialog = remember { mutableStateOf(false) }
    val showLogoutConfirmDialog = remember { mutableStateOf(false) } // Диалог красивого подтверждения выхода

    // Состояния загрузки APK
    val isCheckingUpdate = remember { mutableStateOf(false) }
    // These hold the download lifecycle; because the MutableState objects themselves are passed to
    // AboutDialogContent, any writes made there recompose this dialog and the overlays below.
    val isDownloading = remember { mutableStateOf(false) }
    val downloadCompleted = remember { mutableStateOf(false) }
    val downloadedApkFile = remember { mutableStateOf<File?>(null) }
    val downloadProgress = remember { mutableStateOf(0) }
    val downloadStatusText = remember { mutableStateOf<String?>(null) }

    // Сетевые реквизиты версии сервера
    val remoteVersionName = remember { mutableStateOf<String?>(null) }
    // Filled in by the update check; while they stay null the fallbacks below apply.
    val remoteVersionCode = remember { mutableStateOf<Int?>(null) }
    val remoteApkUrl = remember { mutableStateOf<String?>(null) }
    val remoteChangelog = remember { mutableStateOf<com.miderio.ucshield.data.ChangelogDto?>(null) }
    val remoteReleaseDate = remember { mutableStateOf<String?>(null) }

    // remember without keys computes the package lookup once when the dialog enters composition,
    // not on every recomposition.
    val appVersionName = remember { getAppVersionName(context) }
    val appVersionCode = remember { getAppVersionCode(context) }

    // Целевая версия сервера (с приоритетом на результат сетевого запроса)
    val targetVersionName = remoteVersionName.value ?: profile.value?.appVersion ?: "1.4.2"
    // Same fallback chain as the name: before any network result, remoteReleaseDate is null, so
    // the profile's releaseDate is used; if the profile is also null or lacks it, the literal
    // string is shown.
    val releaseDateFormatted = remoteReleaseDate.value ?: profile.value?.releaseDate ?: "14 ноября 2026 г."
    // Unlike the two values above, there is no literal fallback here, so changelog is null when
    // neither source has one.
    val changelog = remoteChangelog.value ?: profile.value?.changelog

    // Окно на всю ширину экрана, закрывается только кнопкой «Назад»
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // fillMaxSize makes the surface cover the whole window, which only works because
        // usePlatformDefaultWidth is false.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = AppTheme.colors.background
        ) {
            // All state holders go down as-is rather than as values, so the content can both read
            // them and change them.
            AboutDialogContent(
                onDismiss = onDismiss,
                viewMode = viewMode,
                showLogoutConfirmDialog = showLogoutConfirmDialog,
                appVersionName = appVersionName,
                releaseDateFormatted = releaseDateFormatted,
                appVersionCode = appVersionCode,
                onOpenSupportChat = onOpenSupportChat,
                context = context,
                profile = profile,
                showSupportChat = showSupportChat,
                scope = scope,
                isCheckingUpdate = isCheckingUpdate,
                remoteVersionName = remoteVersionName,
                remoteVersionCode = remoteVersionCode,
                remoteApkUrl = remoteApkUrl,
                remoteChangelog = remoteChangelog,
                remoteReleaseDate = remoteReleaseDate,
                showLatestVersionDialog = showLatestVersionDialog,
                changelog = changelog,
                targetVersionName = targetVersionName,
                isDownloading = isDownloading,
                downloadProgress = downloadProgress,
                downloadStatusText = downloadStatusText,
                downloadCompleted = downloadCompleted,
                downloadedApkFile = downloadedApkFile
            )
        }
    }

    // Кастомные дополнительные диалоговые окна
    if (showLatestVersionDialog.value) {
        // Drawn outside the full-screen Dialog while its flag is true; both the outside dismiss
        // and the OK button go through HideLatestVersionAction on the same flag.
        AlertDialog(
            onDismissRequest = HideLatestVersionAction(showLatestVersionDialog),
            containerColor = AppTheme.colors.surface,
            shape = RoundedCornerShape(18.dp),
            confirmButton = {
                Button(
                    onClick = HideLatestVersionAction(showLatestVersionDialog),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppTheme.colors.buttonBackground,
                        contentColor = AppTheme.colors.buttonText
                    ),
                    content = AboutDialogOkButton
                )
            },
            icon = AboutDialogSuccessIcon,
            title = AboutDialogLatestVersionText,
            text = {
                Text(
                    text = "UC SHIELD v$appVersionName${releaseDateFormatted}\n\nУ вас установлена самая актуальная версия приложения. Все игровые сервера, маршруты и защита от ТСПУ обновлены.",
                    color = AppTheme.colors.textSecondary,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )
            }
        )
    }

    // Opening the chat from the menu only sets showSupportChat; the menu's own flag changes only
    // through its onDismiss callback.
    if (showSupportMenu.value) {
        SupportMenuSheet(
            onDismiss = { showSupportMenu.value = false },
            onOpenChat = { showSupportChat.value = true }
        )
    }

    // The chat sheet is driven by its own flag, so it can also be opened from the content, which
    // receives showSupportChat directly.
    if (showSupportChat.value) {
        SupportChatSheet(
            onDismiss = { showSupportChat.value = false }
        )
    }

    // 🔐 Кастомный подтверждающий диалог при выходе из аккаунта юзера
    if (showLogoutConfirmDialog.value) {
        // The confirm button passes onDismiss, onLogout and the flag to ConfirmLogoutAction, while
        // cancel and outside dismiss both use HideLogoutConfirmAction.
        AlertDialog(
            onDismissRequest = HideLogoutConfirmAction(showLogoutConfirmDialog),
            containerColor = AppTheme.colors.surface,
            shape = RoundedCornerShape(16.dp),
            confirmButton = {
                Button(
                    onClick = ConfirmLogoutAction(onDismiss, onLogout, showLogoutConfirmDialog),
                    colors = ButtonDefaults.buttonColors(containerColor = errorRed),
                    content = AboutDialogExitButton
                )
            },
            dismissButton = {
                TextButton(onClick = HideLogoutConfirmAction(showLogoutConfirmDialog), content = AboutDialogCancelButton)
            },
            title = AboutDialogLogoutTitle,
            text = AboutDialogLogoutBody
        )
    }
}

// Строка контакта: иконка, заголовок, подпись и стрелка перехода
@Composable
internal fun AboutContactRow(emoji: String, title: String, subtitle: String, onClick: () -> Unit) {
    // clickable comes before padding in the modifier chain, so the touch target and ripple cover
    // the padded area as well.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(emoji, fontSize = 20.sp)
        Spacer(modifier = Modifier.width(14.dp))
        // weight(1f) lets the text column take all the leftover width, which pushes the arrow icon
        // to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = AppTheme.colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = AppTheme.colors.textSecondary, fontSize = 11.sp)
        }
        // The arrow is decorative, so it has no content description; the row's click handler
        // carries the action.
        Icon(
            Icons.AutoMirrored.Filled.ArrowForwardIos,
            contentDescription = null,
            modifier = Modifier.size(13.dp),
            tint = AppTheme.colors.textSecondary.copy(alpha = 0.5f)
        )
    }
}

// Категория списка изменений с заголовком и пунктами
@Composable
internal fun ChangelogCategory(iconEmoji: String, title: String, items: List<String>) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(iconEmoji, fontSize = 14.sp)
            Spacer(modifier = Modifier.width(6.dp))
            Text(title, color = successGreen, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(6.dp))
        // One padded row is drawn per entry; an empty list leaves only the header and the spacer.
        for (item in items) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 3.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    "",
                    modifier = Modifier.padding(end = 8.dp),
                    color = AppTheme.colors.textSecondary,
                    fontSize = 13.sp
                )
                Text(
                    item,
                    color = AppTheme.colors.textPrimary,
                    fontSize = 13.sp,
                    lineHeight = 17.sp
                )
            }
        }
    }
}

/**
 * Opens a link in whatever app handles ACTION_VIEW for it; any failure, such as no app able to
 * handle it, only shows a short toast.
 */
internal fun openUrl(context: Context, url: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK is required when the context is not an Activity, for example the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    } catch (e: Exception) {
        Toast.makeText(context, "Не удалось открыть ссылку", Toast.LENGTH_SHORT).show()
    }
}

// Запуск системного установщика; без разрешения на установку открывает его настройки
internal fun launchApkInstaller(context: Context, targetFile: File) {
    try {
        // The authority must match the provider's declared authority; a mismatch, or a file
        // outside the provider's configured paths, throws and lands in the catch below.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", targetFile)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the content URI, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Without install permission, the install intent is built but not started; the user is
        // sent to this package's unknown-sources settings and has to start the install again
        // afterwards.
        if (!context.packageManager.canRequestPackageInstalls()) {
            Toast.makeText(context, "Разрешите установку обновлений для UC SHIELD", Toast.LENGTH_LONG).show()
            val settingsIntent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.packageName)
            )
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(settingsIntent)
        } else {
            context.startActivity(intent)
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Ошибка запуска установки: " + e.localizedMessage, Toast.LENGTH_LONG).show()
    }
}

// Скачивание APK: перебирает адреса серверов по очереди до первой успешной загрузки
suspend fun downloadAndInstallApk(
    context: Context,
    targetVersion: String = "1.3.6",
    remoteApkUrl: String? = null,
    onProgress: (Int, String) -> Unit,
    onComplete: (File) -> Unit,
    onError: (String) -> Unit
) {
    // The whole body runs on the IO dispatcher because execute() and the stream reads below block.
    withContext(Dispatchers.IO) {
        val baseUrls = listOf(
            SyncRepository.PRIMARY_BASE_URL,
            SyncRepository.BACKUP_BASE_URL,
            SyncRepository.TERTIARY_BASE_URL
        )
        // Candidates are ordered by path: first the server-given path on each base, then the fixed
        // latest name on each base, then the versioned name on each base; for example, a base "B/"
        // and a path "/x.apk" give "B/x.apk".
        val candidates = mutableListOf<String>()
        if (!remoteApkUrl.isNullOrBlank()) {
            val path = remoteApkUrl.trimStart('/')
            for (base in baseUrls) {
                candidates.add(base.trimEnd('/') + "/" + path)
            }
        }
        for (base in baseUrls) {
            candidates.add(base.trimEnd('/') + "/downloads/uc-shield-latest.apk")
        }
        val cleanVersion = targetVersion.trim().removePrefix("")
        for (base in baseUrls) {
            candidates.add(base.trimEnd('/') + "/downloads/UC_SHIELD_v" + cleanVersion + ".apk")
        }
        // distinct keeps the first occurrence and drops repeats, such as when two base URLs are
        // equal.
        val urls = candidates.distinct()

        var lastError: String? = null

        // Удаляем старые APK из кэша
        try {
            // listFiles returns null if the directory cannot be listed, and the safe call skips
            // that case; failures here are ignored so the download can still go ahead.
            context.cacheDir.listFiles { _, name -> name.endsWith(".apk") }?.forEach { it.delete() }
        } catch (e: Exception) {
        }

        var success = false
        for (url in urls) {
            try {
                // The connecting state is reported on the main thread before every attempt, so the
                // UI resets when moving on to the next URL.
                withContext(Dispatchers.Main) { reportConnecting(onProgress) }

                val request = Request.Builder().url(url).build()
                val response = SyncRepository.okHttpClient.newCall(request).execute()
                // Non-2xx responses record the code, close the response to free the connection,
                // and move on to the next URL.
                if (!response.isSuccessful) {
                    lastError = "Сервер вернул код " + response.code
                    response.close()
                    continue
                }
                val body = response.body
                if (body == null) {
                    lastError = "Пустой ответ от сервера"
                    response.close()
                    continue
                }
                val contentLength = body.contentLength()
                // The millisecond suffix gives each attempt a new name, so the exists check below
                // rarely finds anything.
                val file = File(context.cacheDir, "UC_SHIELD_v" + cleanVersion + "_" + System.currentTimeMillis() + ".apk")
                if (file.exists()) {
                    file.delete()
                }
                val input = body.byteStream()
                val output = FileOutputStream(file)
                // A failed read closes both streams and drops the partial file
                try {
                    val buffer = ByteArray(16384)
                    var bytesRead = 0
                    var lastTime = System.currentTimeMillis()
                    var speedMbps = 0.0
                    var totalRead = 0L
                    var bytesSinceLast = 0L
                    // read returns -1 at end of stream; also assigns the count to bytesRead so it
                    // can be used in the loop body.
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        totalRead += bytesRead
                        bytesSinceLast += bytesRead
                        val now = System.currentTimeMillis()
                        val elapsed = now - lastTime
                        // Скорость пересчитывается не чаще раза в полсекунды
                        if (elapsed >= 500L) {
                            // Example: 1,048,576 bytes in 500 ms gives 1.0 / 0.5 = 2.0 MB/s; the
                            // value is kept between updates, so later chunks reuse the last
                            // figure.
                            speedMbps = bytesSinceLast / 1048576.0 / (elapsed / 1000.0)
                            lastTime = now
                            bytesSinceLast = 0L
                        }
                        // contentLength is -1 when the server sends no length; then no progress is
                        // reported at all, but the file is still written in full.
                        if (contentLength > 0L) {
                            // Computed in Long before toInt, so 5,242,880 of 10,485,760 bytes
                            // gives 50 without overflowing.
                            val progress = (100 * totalRead / contentLength).toInt()
                            val status = String.format(
                                Locale.US,
                                "%d%% • %.1f из %.1f МБ • %.1f МБ/с",
                                progress,
                                totalRead / 1048576.0,
                                contentLength / 1048576.0,
                                speedMbps
                            )
                            // Unlike the speed, this switches to Main for every 16 KB chunk once
                            // the length is known.
                            withContext(Dispatchers.Main) { reportProgress(onProgress, progress, status) }
                        }
                    }
                    output.flush()
                } catch (e: Exception) {
                    file.delete()
                    // Rethrowing sends control to the outer catch, which records the error and
                    // moves on to the next URL.
                    throw e
                } finally {
                    output.close()
                    input.close()
                }

                // Completion is delivered on the main thread only after both streams are closed,
                // so the file is complete on disk.
                withContext(Dispatchers.Main) {
                    finishDownload(onComplete, file, context)
                }
                success = true
                // The first successful download stops the loop; the remaining candidates are never
                // tried.
                break
            } catch (e: Exception) {
                // Catches any failure for this URL, including network errors and stream errors
                // rethrown above; only the most recent message is kept.
                lastError = SyncRepository.sanitizeErrorMessage(e)
            }
        }

        // This is reached only after every candidate failed, and each failure path sets lastError,
        // so it holds the latest failure.
        if (!success) {
            withContext(Dispatchers.Main) { reportError(onError, lastError) }
        }
    }
}

fun getAppVersionName(context: Context): String {
    // The literal is returned when the package lookup throws or reports a null versionName.
    var versionName = "1.3.6"
    try {
        val name = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        if (name != null) {
            versionName = name
        }
    } catch (e: Exception) {
    }
    return versionName
}

fun getAppVersionCode(context: Context): Int {
    // The literal is returned when the package lookup throws.
    var versionCode = 12
    try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode exists from API 28; toInt keeps only its low 32 bits, which is the plain
        // versionCode part.
        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode.toInt()
        } else {
            packageInfo.versionCode
        }
    } catch (e: Exception) {
    }
    return versionCode
}

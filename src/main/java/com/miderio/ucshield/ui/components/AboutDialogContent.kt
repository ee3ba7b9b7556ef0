/*
 * Renders the About dialog body in one of two modes chosen by viewMode, under a shared header row
 * whose back arrow and title follow the same mode. Every click handler is a small callable class
 * built from the values and state holders passed in. Handlers that change state do so by writing
 * those holders, so the effect shows on the next recomposition. The update check receives the
 * remote-version holders together with viewMode and showLatestVersionDialog, and the details mode
 * hands remoteApkUrl and the download holders on to AboutUpdateDownloadSection. The contacts block
 * is a separate class whose Content extension must run inside a ColumnScope.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.R
import com.miderio.ucshield.data.ChangelogDto
import com.miderio.ucshield.data.SyncResponse
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.errorRed
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Body of the About dialog. ABOUT_APP shows the logo, the version (a tap copies it), the update
 * check, the contacts and the logout; UPDATE_DETAILS shows the found version, its changelog and the
 * download section. The state lives in AboutDialog's holders, so the actions here change it.
 */
@Composable
internal fun AboutDialogContent(
    onDismiss: () -> Unit,
    viewMode: MutableState<AboutViewMode>,
    showLogoutConfirmDialog: MutableState<Boolean>,
    appVersionName: String,
    releaseDateFormatted: String,
    appVersionCode: Int,
    onOpenSupportChat: (() -> Unit)?,
    context: Context,
    profile: State<SyncResponse?>,
    showSupportChat: MutableState<Boolean>,
    scope: CoroutineScope,
    isCheckingUpdate: MutableState<Boolean>,
    remoteVersionName: MutableState<String?>,
    remoteVersionCode: MutableState<Int?>,
    remoteApkUrl: MutableState<String?>,
    remoteChangelog: MutableState<ChangelogDto?>,
    remoteReleaseDate: MutableState<String?>,
    showLatestVersionDialog: MutableState<Boolean>,
    changelog: ChangelogDto?,
    targetVersionName: String,
    isDownloading: MutableState<Boolean>,
    downloadProgress: MutableState<Int>,
    downloadStatusText: MutableState<String?>,
    downloadCompleted: MutableState<Boolean>,
    downloadedApkFile: MutableState<File?>,
) {
    // The whole body scrolls as one, so a long changelog or the full contact list stays reachable
    // on short screens; the scroll position is remembered across recompositions.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // «Назад» из подробностей обновления возвращает к описанию, иначе закрывает диалог
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // A fresh AboutDialogDismissAction is built on each recomposition, and it reads
            // viewMode only when tapped, so the arrow acts on the mode shown at that moment.
            IconButton(onClick = AboutDialogDismissAction(onDismiss, viewMode), content = AboutDialogBackIcon)
            // Only ABOUT_APP gets the About title; every other mode shows the update title.
            Text(
                text = if (viewMode.value == AboutViewMode.ABOUT_APP) "О приложении" else "Доступно обновление",
                color = AppTheme.colors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            when (viewMode.value) {
                AboutViewMode.ABOUT_APP -> {
                    Image(
                        painter = painterResource(id = R.drawable.uc_logo),
                        contentDescription = "UC SHIELD",
                        modifier = Modifier.size(96.dp).clip(CircleShape)
                    )
                    Spacer(Modifier.height(10.dp))
                    Text("UC SHIELD", color = AppTheme.colors.lightGold, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                    // One string is both displayed and copied, e.g. name 2.1.0 and code 45 give
                    // v2.1.0 (45).
                    val fullVersionDisplay = "v$appVersionName ($appVersionCode)"
                    // clickable comes before padding, so the 8dp padding is part of the tap area
                    // around the small text.
                    Text(
                        text = "Версия $fullVersionDisplay",
                        modifier = Modifier
                            .clickable(onClick = AboutDialogCopyVersionAction(context, fullVersionDisplay))
                            .padding(8.dp),
                        color = AppTheme.colors.textSecondary,
                        fontSize = 13.sp
                    )
                    // The local name and code are passed for comparison with the remote release;
                    // the button is disabled while isCheckingUpdate is true, which blocks a second
                    // check from being started by tapping.
                    OutlinedButton(
                        onClick = CheckForUpdateAction(
                            scope, isCheckingUpdate, appVersionCode, appVersionName, remoteVersionName, remoteVersionCode,
                            remoteApkUrl, remoteChangelog, remoteReleaseDate, viewMode, showLatestVersionDialog
                        ),
                        enabled = !isCheckingUpdate.value,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, AppTheme.colors.buttonBorder)
                    ) {
                        // The label is called with the button content's RowScope as receiver and
                        // is given the isCheckingUpdate holder itself rather than its current
                        // value.
                        UpdateButtonLabel(isCheckingUpdate).invoke(this)
                    }
                    Spacer(Modifier.height(16.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        color = AppTheme.colors.surface,
                        border = BorderStroke(1.dp, AppTheme.colors.surfaceBorder)
                    ) {
                        // Content is an extension on ColumnScope declared inside
                        // AboutContactsList, so with brings the class in as dispatch receiver
                        // while the surrounding Column supplies the ColumnScope.
                        Column { with(AboutContactsList(onOpenSupportChat, context, profile, showSupportChat)) { Content() } }
                    }
                    // Выход доступен только при активной сессии
                    if (profile.value != null) {
                        // The spacer sits inside the check, so no gap is left when the logout
                        // button is hidden.
                        Spacer(Modifier.height(12.dp))
                        // The tap only sets showLogoutConfirmDialog to true; nothing is logged out
                        // in this composable.
                        TextButton(
                            onClick = AboutDialogLogoutAction(showLogoutConfirmDialog),
                            colors = ButtonDefaults.textButtonColors(contentColor = errorRed)
                        ) {
                            Text("Выйти из аккаунта", fontWeight = FontWeight.Bold)
                        }
                    }
                    Spacer(Modifier.height(20.dp))
                }
                // Here targetVersionName, releaseDateFormatted and changelog are plain parameters
                // rather than the remote holders, so the caller decides what this screen shows.
                AboutViewMode.UPDATE_DETAILS -> {
                    Spacer(Modifier.height(8.dp))
                    Surface(
                        shape = RoundedCornerShape(16.dp),
                        color = AppTheme.colors.surface,
                        modifier = Modifier.border(1.dp, AppTheme.colors.accentGold, RoundedCornerShape(16.dp))
                    ) {
                        // VersionLabel is a callable composable object invoked in place inside the
                        // gold-bordered surface.
                        VersionLabel(targetVersionName).invoke()
                    }
                    Text(
                        text = "Дата выхода: $releaseDateFormatted",
                        modifier = Modifier.padding(top = 8.dp),
                        color = AppTheme.colors.textSecondary,
                        fontSize = 12.sp
                    )
                    // The subtitle line is skipped when the changelog or its subtitle is null.
                    changelog?.subtitle?.let {
                        Text(it, modifier = Modifier.padding(top = 12.dp), color = AppTheme.colors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }
                    // Each category appears only for a non-null, non-empty list; with all three
                    // missing, the column draws nothing but still keeps its 12dp top padding.
                    Column(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        changelog?.new?.takeIf { it.isNotEmpty() }?.let { ChangelogCategory("✨", "Новое", it) }
                        changelog?.improved?.takeIf { it.isNotEmpty() }?.let { ChangelogCategory("⚡", "Улучшено", it) }
                        changelog?.fixed?.takeIf { it.isNotEmpty() }?.let { ChangelogCategory("🛠", "Исправлено", it) }
                    }
                    // The download section receives remoteApkUrl as a holder, targetVersionName as
                    // text and every download holder; since these holders come from the caller,
                    // leaving this mode does not reset them.
                    AboutUpdateDownloadSection(
                        isDownloading, downloadProgress, downloadStatusText, downloadCompleted, downloadedApkFile,
                        context, scope, targetVersionName, remoteApkUrl, profile
                    )
                }
            }
        }
    }
}

/**
 * Holds the dependencies for the five contact rows, which are drawn by the Content extension and
 * so need a ColumnScope receiver.
 */
internal class AboutContactsList(
    private val onOpenSupportChat: (() -> Unit)?,
    private val context: Context,
    private val profile: State<SyncResponse?>,
    private val showSupportChat: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Rows stack from the top and align to the start edge across the full width.
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Each link handler reads profile when tapped, so links that arrive after the dialog
            // is shown are used; a null profile or URL falls back to a fixed link.
            AboutContactRow(
                emoji = "✈️",
                title = "Группа в Telegram",
                subtitle = "@example_news_channel • Новости и обновления",
                onClick = AboutDialogChannelLink(context, profile),
            )
            // Dividers are 0.5dp at half the border colour's alpha, one between each pair of rows
            // and none after the last.
            HorizontalDivider(thickness = 0.5.dp, color = AppTheme.colors.surfaceBorder.copy(alpha = 0.5f))
            AboutContactRow(
                emoji = "🤖",
                title = "Телеграм-бот UC VPN",
                subtitle = "@example_helper • Управление и оплата",
                onClick = AboutDialogBotLink(context, profile),
            )
            HorizontalDivider(thickness = 0.5.dp, color = AppTheme.colors.surfaceBorder.copy(alpha = 0.5f))
            AboutContactRow(
                emoji = "💎",
                title = "Донат в игры",
                subtitle = "@example_shop • Игры от Supercell, Roblox, TG Stars",
                onClick = AboutDialogDonateLink(context, profile),
            )
            HorizontalDivider(thickness = 0.5.dp, color = AppTheme.colors.surfaceBorder.copy(alpha = 0.5f))
            // Keyed only on onOpenSupportChat: the same action is reused until that handler
            // changes, and it keeps the showSupportChat holder it was created with.
            val openSupportAction = remember(onOpenSupportChat) {
                AboutDialogSupportChatAction(onOpenSupportChat, showSupportChat)
            }
            // With no external handler, the tap shows the chat through showSupportChat instead.
            AboutContactRow(
                emoji = "💬",
                title = "Онлайн-чат поддержки",
                subtitle = "Работает внутри приложения без VPN",
                onClick = openSupportAction,
            )
            HorizontalDivider(thickness = 0.5.dp, color = AppTheme.colors.surfaceBorder.copy(alpha = 0.5f))
            // The terms row is last, so no divider follows it.
            AboutContactRow(
                emoji = "🌐",
                title = "Пользовательское соглашение",
                subtitle = "Условия предоставления сервиса",
                onClick = AboutDialogTermsLink(context, profile),
            )
        }
    }
}

/*
 * Bottom sheet for the referral programme, built entirely from the cached profile in
 * SyncRepository. collectAsState subscribes to that flow, so the sheet recomposes whenever a
 * synced profile arrives. The link is reduced to one string, refLink, which is empty until the
 * profile exists. While it is empty, a placeholder is shown, the copy button does nothing and the
 * share button is disabled. The copy button calls copyReferralLink, which puts the link on the
 * clipboard and shows a toast. The share button opens the system chooser with the link as plain
 * text.
 */
package com.miderio.ucshield.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * Реферальная программа: ссылка приглашения из профиля (ref_link), число приглашённых (ref_count)
 * и начисленный бонус (ref_balance); ссылку можно скопировать или отправить друзьям.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReferralSheet(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The sheet recomposes on each new profile value, and profile stays null until one has been
    // cached.
    val profile by SyncRepository.cachedProfile.collectAsState()
    // orEmpty turns both a missing profile and a missing link into "", the single value the rest
    // of the sheet checks.
    val refLink = profile?.refLink.orEmpty()

    // skipPartiallyExpanded makes the sheet open straight to full height.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = AppTheme.colors.surface,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        dragHandle = ComposableSingletonsReferralSheetKt.sheetDragHandle
    ) {
        // navigationBarsPadding keeps the share button above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("🎁 Пригласи друга", color = AppTheme.colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(
                "Отправьте ссылку другу: за каждого приглашённого вам начисляется бонус на баланс",
                color = AppTheme.colors.textSecondary,
                fontSize = 13.sp
            )
            Spacer(Modifier.height(16.dp))

            // Ссылка приглашения
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = AppTheme.colors.surfaceVariant,
                border = BorderStroke(1.dp, AppTheme.colors.surfaceBorder)
            ) {
                Row(
                    modifier = Modifier.padding(start = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the link text all the width the copy icon does not use, so
                    // a long link wraps instead of pushing the icon out.
                    Text(
                        text = refLink.ifEmpty { "Ссылка появится после синхронизации профиля" },
                        color = AppTheme.colors.accentGold,
                        fontSize = 13.sp,
                        modifier = Modifier.weight(1f)
                    )
                    // When there is no link yet, a tap does nothing at all, with no toast.
                    IconButton(
                        onClick = { if (refLink.isNotEmpty()) copyReferralLink(context, refLink) },
                        content = ComposableSingletonsReferralSheetKt.copyLinkIcon
                    )
                }
            }
            Spacer(Modifier.height(12.dp))

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // A missing profile or count shows as 0 rather than as "null".
                Text("Приглашено: ${profile?.refCount ?: 0}", color = AppTheme.colors.textPrimary, fontSize = 14.sp)
                // toInt drops any fractional part, so a balance of 149.9 is shown as "149 ₽". A
                // missing balance shows 0.
                Text("Заработано: ${profile?.refBalance?.toInt() ?: 0} ₽", color = AppTheme.colors.textPrimary, fontSize = 14.sp)
            }
            Spacer(Modifier.height(16.dp))

            // The chooser is given no title, and FLAG_ACTIVITY_NEW_TASK is added to the chooser
            // intent, which is the one started.
            Button(
                onClick = {
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, refLink)
                    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                },
                enabled = refLink.isNotEmpty(),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.accentGold, contentColor = AppTheme.colors.buttonText),
                content = ComposableSingletonsReferralSheetKt.shareButtonLabel
            )
        }
    }
}

/**
 * Copies the link and confirms with a short toast.
 */
private fun copyReferralLink(context: Context, link: String) {
    // The as? cast yields null instead of throwing when the service is not a ClipboardManager.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // The first argument is the clip's label; the second is the text that gets copied.
    clipboard?.setPrimaryClip(ClipData.newPlainText("UC SHIELD referral", link))
    Toast.makeText(context, "Ссылка скопирована", Toast.LENGTH_SHORT).show()
}

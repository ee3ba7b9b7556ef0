/*
 * Shows a payment page full screen inside a dialog, with a header row that holds a title and two
 * icon buttons. The page itself is a WebView created once by AndroidView and loaded with url. The
 * first button hands the same url to an external app through an ACTION_VIEW intent. The second
 * button, like any dismiss request, calls onDismiss, which the caller uses to remove the dialog.
 */
package com.miderio.ucshield.ui.components

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * Страница оплаты внутри приложения (WebView) с кнопками «В браузере» (открыть ту же ссылку во
 * внешнем браузере) и «Закрыть».
 */
@Composable
fun InAppPaymentDialog(url: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // With usePlatformDefaultWidth set to false, the Surface's fillMaxSize can cover the whole
    // window instead of the default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize(), color = AppTheme.colors.background) {
            Column {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets the title take all the width left over, which pushes both
                    // icon buttons to the end of the row.
                    Text(
                        "Оплата",
                        color = AppTheme.colors.textPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    IconButton(
                        onClick = {
                            try {
                                // FLAG_ACTIVITY_NEW_TASK lets the intent start from this context.
                                // If no app can handle the url, the exception is caught, a toast
                                // is shown and the dialog stays open.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            } catch (e: Exception) {
                                Toast.makeText(context, "Не удалось открыть браузер", Toast.LENGTH_SHORT).show()
                            }
                        },
                        content = ComposableSingletonsInAppPaymentDialogKt.openInBrowserIcon
                    )
                    IconButton(onClick = onDismiss, content = ComposableSingletonsInAppPaymentDialogKt.closeDialogIcon)
                }
                // factory runs only when the view is first created, so a later change of url in
                // recomposition does not reload the page.
                AndroidView(
                    factory = { ctx ->
                        WebView(ctx).apply {
                            // JavaScript is switched on so that the page's own scripts can run.
                            settings.javaScriptEnabled = true
                            // Переходы по ссылкам остаются внутри окна оплаты.
                            webViewClient = WebViewClient()
                            // The page is loaded once, inside factory.
                            loadUrl(url)
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}

/*
 * Shows the login screen and runs its sign-in paths. On entry, two startup effects run: one
 * compares the server's app version with the installed one, the other tries to restore a saved
 * session and scans the clipboard for an invitation code. The main button calls startAuthFlow,
 * which opens the Telegram bot link and hands back a session state. A keyed effect then polls that
 * state every two seconds until the server confirms a token. A temporary tunnel can be requested
 * from the server, either quietly alongside the main login or explicitly through
 * triggerTempTunnel, and its countdown is read from UcTunnelManager.
 */
package com.miderio.ucshield.ui.screens

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HeadsetMic
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.R
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.data.VersionResponse
import com.miderio.ucshield.tunnel.UcTunnelManager
import com.miderio.ucshield.ui.components.SupportChatSheet
import com.miderio.ucshield.ui.components.SupportMenuSheet
import com.miderio.ucshield.ui.theme.BrightLilac
import com.miderio.ucshield.ui.theme.CardSurface
import com.miderio.ucshield.ui.theme.CardSurfaceBorder
import com.miderio.ucshield.ui.theme.CyberGold
import com.miderio.ucshield.ui.theme.DeepVioletGlow
import com.miderio.ucshield.ui.theme.LightGold
import com.miderio.ucshield.ui.theme.NeonPurple
import com.miderio.ucshield.ui.theme.ObsidianBlack
import com.miderio.ucshield.ui.theme.SuccessGreen
import com.miderio.ucshield.ui.theme.TextPrimary
import com.miderio.ucshield.ui.theme.TextSecondary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Login screen. It tries autoLogin on entry, picks a referral code up from the clipboard, and
 * offers Telegram login via session polling or a 6-digit code. A temporary tunnel can be started
 * so Telegram is reachable. onAuthSuccess is called after a confirmed poll, and it is also passed
 * to autoLogin and VerifyCodeClick.
 */
@Composable
fun AuthScreen(
    onAuthSuccess: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Shared by the main button, triggerTempTunnel and the polling loop. While true, the main
    // button ignores taps and shows a spinner, and the status text is drawn in the highlight
    // colour.
    var isLoading by remember { mutableStateOf(false) }
    // Key of the polling effect below. Setting a non-null state starts a poll loop. Setting null,
    // or a different state, cancels the running loop. Writing the same value again does not
    // restart it.
    var pollingSessionId by remember { mutableStateOf<String?>(null) }
    // Kept as a MutableState object rather than only a delegate, so the holder itself can be
    // passed to VerifyCodeClick. The statusMsg delegate reads and writes that same holder.
    val statusMsgState = remember { mutableStateOf<String?>(null) }
    var statusMsg by statusMsgState
    var showSupportMenu by remember { mutableStateOf(false) }
    var showSupportChat by remember { mutableStateOf(false) }
    // Becomes non-null only when the server reports a newer version code than the installed one.
    // It stays null if the check fails, and while null the update banner is hidden.
    var remoteVersion by remember { mutableStateOf<VersionResponse?>(null) }

    // State for the 6-digit auth code alternative login
    val authCodeState = remember { mutableStateOf("") }
    // Reads and writes the same holder that VerifyCodeClick receives, so digits typed into the
    // field are visible to that handler.
    var authCode by authCodeState
    // Set by VerifyCodeClick and cleared by VerifyCodeCoroutine. It drives the button's spinner and
    // disabled state.
    val isVerifyingCodeState = remember { mutableStateOf(false) }
    val isVerifyingCode by isVerifyingCodeState

    // Реферальный код
    val referralCodeState = remember { mutableStateOf("") }
    // The holder goes to ReferralCodeDigitsFilter, and the delegate is read by the main button
    // when it is tapped. An empty string means no invitation code was given.
    var referralCode by referralCodeState
    // Switches between the "have a code?" text button and the invitation code field. A clipboard
    // match also sets it to true.
    var showReferralField by remember { mutableStateOf(false) }

    // Seconds left on the temporary tunnel, collected from UcTunnelManager. Zero means no
    // temporary tunnel is running. The value drives the countdown banner, both button labels and
    // whether the main login requests a tunnel.
    val tempSecs by UcTunnelManager.tempAuthSecondsLeft.collectAsState()

    // Computed once and kept across recompositions. On Android P and later the long version code
    // is narrowed to Int; older releases use the deprecated versionCode field. Any exception falls
    // back to a fixed constant.
    val currentLocalCode = remember {
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pInfo.longVersionCode.toInt() else pInfo.versionCode
        } catch (e: Exception) { 33 }
    }

    // Runs once when the screen enters composition. A missing remote appVersionCode counts as 0,
    // so it cannot beat a positive local code. For example, remote 35 against local 34 shows the
    // banner, while remote 34 against local 34 does not.
    LaunchedEffect(Unit) {
        val resp = SyncRepository.checkVersionNoAuth()
        if (resp != null) {
            val remoteCode = resp.appVersionCode ?: 0
            if (remoteCode > currentLocalCode) {
                remoteVersion = resp
            }
        }
    }

    LaunchedEffect(Unit) {
        // autoLogin is launched in the remembered scope instead of being awaited here, so the
        // clipboard scan below runs at once rather than after the network call finishes.
        scope.launch { autoLogin(context, onAuthSuccess) }

        try {
            // The safe cast yields null when the service is missing or has another type. Any
            // exception thrown while reading the clipboard is swallowed, so a clipboard failure
            // never blocks the screen.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = clipboard?.primaryClip
            // Only the first clip item is inspected, with surrounding whitespace trimmed. Null or
            // blank text skips the regex.
            val text = clip?.getItemAt(0)?.text?.toString()?.trim()
            if (!text.isNullOrEmpty()) {
                // Accepts digits that follow "uc_ref:", "ref_" or "start=ref_" after ? or &, and
                // captures only the digits. For example, "uc_ref:4821" yields "4821" and
                // "x&start=ref_77" yields "77". find returns the first match only.
                val refRegex = Regex("""(?:uc_ref:|ref_|[?&]start=ref_)(\d+)""")
                // When nothing matches, the referral state, the field visibility and the toast are
                // all left untouched.
                refRegex.find(text)?.groupValues?.get(1)?.let { refVal ->
                    referralCode = refVal
                    showReferralField = true
                    Toast.makeText(context, "🎁 Найден код приглашения: $refVal", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (_: Exception) {}
    }

    // Poll session status until the login is confirmed
    LaunchedEffect(pollingSessionId) {
        // A null key ends the effect immediately. Because the effect is keyed on the state, a new
        // session state cancels the previous loop before starting a fresh one.
        val sessionId = pollingSessionId ?: return@LaunchedEffect
        while (true) {
            // The delay comes before the request, so the first poll happens two seconds after the
            // link was opened, and every later poll is spaced by two seconds.
            delay(2000)
            try {
                // Any exception, including network errors, is caught by the empty handler below,
                // and polling simply resumes after the next delay.
                val pollResult = SyncRepository.authPoll(sessionId)
                val token = pollResult.token
                // Both conditions are required. Any other status, or a confirmed status without a
                // token, keeps the loop running.
                if (pollResult.status == "confirmed" && token != null) {
                    // The token and user id are stored before onAuthSuccess, so they are saved
                    // before the screen is left.
                    SyncRepository.saveToken(token, pollResult.userId)
                    statusMsg = "Успешная авторизация!"
                    isLoading = false
                    // Clearing the key cancels this effect on the next recomposition. No
                    // suspension point lies between here and break, so stopping the tunnel and
                    // calling onAuthSuccess still complete first.
                    pollingSessionId = null
                    // The temporary tunnel is torn down as soon as login succeeds, so it does not
                    // keep running for the rest of its lifetime.
                    UcTunnelManager.stopTempAuthTunnel()
                    onAuthSuccess()
                    break
                }
            } catch (_: Exception) {
                // Keep polling quietly
            }
        }
    }

    // Asks for the Android VPN permission if needed, otherwise requests and starts the temporary auth tunnel
    fun triggerTempTunnel(onReady: () -> Unit = TempTunnelReadyNoOp) {
        // VpnService.prepare returns an intent when the user still has to consent and null once
        // consent exists. In the consent case no tunnel is requested; the user must tap again
        // after granting, as the toast says.
        val intent = VpnService.prepare(context)
        if (intent != null) {
            context.startActivity(intent)
            Toast.makeText(context, "Подтвердите системное разрешение на VPN и нажмите снова", Toast.LENGTH_LONG).show()
        } else {
            isLoading = true
            statusMsg = "Запрос 2-мин туннеля для входа в Telegram..."
            // The server request runs in the composition scope. isLoading is cleared as soon as
            // the result arrives, before success or failure is handled.
            scope.launch {
                val result = SyncRepository.requestTempAuthTunnel()
                isLoading = false

                // expiresIn falls back to 120 seconds when the server omits it. An empty or null
                // config shows a toast and does not call onReady.
                result.onSuccess { tempResponse ->
                    val wgConfig = tempResponse.wgConfig
                    if (!wgConfig.isNullOrEmpty()) {
                        UcTunnelManager.startTempAuthTunnel(wgConfig, tempResponse.expiresIn ?: 120)
                        statusMsg = "Временный туннель активен на 2 минуты"
                        onReady()
                    } else {
                        Toast.makeText(context, "Сервер не предоставил временный конфиг", Toast.LENGTH_SHORT).show()
                    }
                }

                // A Result is either success or failure, so only one of the onSuccess block and
                // this branch runs for a given request.
                val ex = result.exceptionOrNull()
                if (ex != null) {
                    // The sanitized text is used both for the toast and as the persistent status
                    // line.
                    val clean = SyncRepository.sanitizeErrorMessage(ex)
                    Toast.makeText(context, clean, Toast.LENGTH_LONG).show()
                    statusMsg = clean
                }
            }
        }
    }

    // The system bar paddings on this root Box apply to both the support row and the scrolling
    // column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ObsidianBlack)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = { showSupportMenu = true },
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(DeepVioletGlow.copy(alpha = 0.6f))
                    .border(1.dp, CyberGold.copy(alpha = 0.6f), CircleShape)
            ) {
                Icon(
                    imageVector = Icons.Default.HeadsetMic,
                    contentDescription = "Поддержка",
                    tint = CyberGold,
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        // With verticalScroll, the centred arrangement only takes effect when the content is
        // shorter than the screen; taller content scrolls instead.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(top = 40.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(160.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            colors = listOf(NeonPurple.copy(alpha = 0.4f), DeepVioletGlow, ObsidianBlack)
                        )
                    )
                    .border(3.dp, CyberGold, CircleShape)
                    .padding(6.dp),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = R.drawable.uc_logo),
                    contentDescription = "UC SHIELD Logo",
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            }

            Spacer(Modifier.height(24.dp))
            Text(
                text = "UNDERCOVER SHIELD",
                color = LightGold,
                fontSize = 23.sp,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = 1.5.sp
            )
            Text(
                text = "UC VPN • AMNEZIAWG PROTOCOL",
                color = NeonPurple,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 2.sp,
                modifier = Modifier.padding(top = 4.dp)
            )

            Spacer(Modifier.height(14.dp))
            Text(
                text = "Вход выполняется через официального Telegram-бота сервиса в 1 клик без паролей",
                color = TextSecondary,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
                modifier = Modifier.padding(horizontal = 12.dp)
            )

            Spacer(Modifier.height(22.dp))

            // Remaining time of the temporary tunnel
            AnimatedVisibility(visible = tempSecs > 0) {
                // Formats the remaining seconds as minutes and seconds with leading zeros. For
                // example, 125 becomes "02:05" and 9 becomes "00:09".
                val timeStr = String.format("%02d:%02d", tempSecs / 60, tempSecs % 60)
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 14.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = CyberGold.copy(alpha = 0.15f),
                    border = BorderStroke(1.dp, CyberGold.copy(alpha = 0.8f))
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.Timer,
                            contentDescription = null,
                            tint = CyberGold,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = "Туннель для доступа в Telegram активен еще: $timeStr",
                            color = CyberGold,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // The isLoading guard prevents a second login flow from starting while one is in
            // progress. Only a confirmed poll or a startAuthFlow failure sets it back to false.
            Button(
                onClick = {
                    if (!isLoading) {
                        isLoading = true
                        statusMsg = "Подготовка ссылки входа..."
                        
                        // If no temporary tunnel is active and the VPN permission is already granted, start it in the background
                        if (tempSecs == 0) {
                            val prepareIntent = VpnService.prepare(context)
                            if (prepareIntent == null) {
                                // This launch and the startAuthFlow launch below run concurrently,
                                // so the auth request does not wait for the tunnel to come up.
                                scope.launch {
                                    SyncRepository.requestTempAuthTunnel().onSuccess { tempResponse ->
                                        val wgConfig = tempResponse.wgConfig
                                        if (!wgConfig.isNullOrEmpty()) {
                                            UcTunnelManager.startTempAuthTunnel(wgConfig, tempResponse.expiresIn ?: 120)
                                        }
                                    }
                                }
                            }
                        }

                        // Run the login handshake check
                        scope.launch {
                            // The three lambdas write back into this composable's state, and
                            // setting the session key starts the polling effect. referralCode is
                            // read as it stands at tap time.
                            startAuthFlow(context, referralCode, { pollingSessionId = it }, { statusMsg = it }, { isLoading = it })
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = CyberGold,
                    contentColor = ObsidianBlack
                )
            ) {
                // The spinner sits beside the label only while isLoading is true.
                if (isLoading) {
                    CircularProgressIndicator(
                        color = ObsidianBlack,
                        modifier = Modifier.size(22.dp),
                        strokeWidth = 2.5.dp
                    )
                    Spacer(Modifier.width(10.dp))
                }
                Text(
                    text = "⚡ ВОЙТИ ЧЕРЕЗ TELEGRAM",
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp
                )
            }

            Spacer(Modifier.height(12.dp))

            // If a tunnel is already counting down, the tap only shows a toast. Otherwise
            // triggerTempTunnel runs with its default onReady.
            OutlinedButton(
                onClick = {
                    if (tempSecs > 0) {
                        Toast.makeText(context, "Временный туннель уже работает!", Toast.LENGTH_SHORT).show()
                    } else {
                        triggerTempTunnel()
                    }
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = if (tempSecs > 0) SuccessGreen else NeonPurple
                ),
                border = BorderStroke(1.dp, if (tempSecs > 0) SuccessGreen else NeonPurple.copy(alpha = 0.7f))
            ) {
                // The label and the colours above switch together on tempSecs, so the button shows
                // green while the tunnel is active.
                Text(
                    text = if (tempSecs > 0) 
                        "✅ 2-мин доступ активен (Telegram загрузится)" 
                    else 
                        "🌐 Не грузит Telegram? Включить доступ на 2 минуты для входа",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(Modifier.height(14.dp))

            Spacer(Modifier.height(16.dp))

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = CardSurface,
                border = BorderStroke(1.dp, CardSurfaceBorder)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "🔑 Вход по коду из бота",
                        color = LightGold,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = "Нажмите «🔑 Код входа» в Telegram-боте и введите полученные 6 цифр:",
                        color = TextSecondary,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(12.dp))

                    // Non-digits are dropped and the value is cut to six characters. For example,
                    // typing or pasting "12a3 4567" stores "123456".
                    OutlinedTextField(
                        value = authCode,
                        onValueChange = { local ->
                            authCode = local.filter { it.isDigit() }.take(6)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        textStyle = LocalTextStyle.current.copy(
                            color = CyberGold,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 6.sp,
                            textAlign = TextAlign.Center
                        ),
                        placeholder = { Text("000000") },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = CyberGold,
                            unfocusedTextColor = CyberGold,
                            focusedContainerColor = ObsidianBlack.copy(alpha = 0.6f),
                            unfocusedContainerColor = ObsidianBlack.copy(alpha = 0.6f),
                            focusedBorderColor = CyberGold,
                            unfocusedBorderColor = CardSurfaceBorder
                        ),
                        shape = RoundedCornerShape(12.dp)
                    )

                    Spacer(Modifier.height(12.dp))

                    // remember with no keys builds the click handler once. It receives the state
                    // holders rather than their values, so it still sees later edits. The context,
                    // scope and onAuthSuccess it holds stay as they were on first composition.
                    Button(
                        onClick = remember { VerifyCodeClick(context, scope, authCodeState, isVerifyingCodeState, statusMsgState, onAuthSuccess) },
                        enabled = !isVerifyingCode,
                        modifier = Modifier.fillMaxWidth().height(46.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = NeonPurple,
                            contentColor = TextPrimary,
                            disabledContainerColor = NeonPurple.copy(alpha = 0.3f),
                            disabledContentColor = TextSecondary.copy(alpha = 0.5f)
                        )
                    ) {
                        // The holder is passed, not its value, so the label can follow the
                        // verifying state by itself.
                        VerifyButtonLabel(isVerifyingCodeState)
                    }
                }
            }

            Spacer(Modifier.height(14.dp))

            // Реферальное поле
            if (!showReferralField) {
                // Only reveals the field; nothing on this screen sets showReferralField back to
                // false.
                TextButton(onClick = { showReferralField = true }) {
                    Text("🎁 Есть код приглашения?", color = TextSecondary, fontSize = 13.sp)
                }
            } else {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = CardSurface,
                    border = BorderStroke(1.dp, CardSurfaceBorder)
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "🎁",
                            fontSize = 16.sp
                        )
                        Spacer(Modifier.width(8.dp))
                        OutlinedTextField(
                            value = referralCode,
                            onValueChange = remember { ReferralCodeDigitsFilter(referralCodeState) },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("Код приглашения", fontSize = 13.sp) },
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = TextPrimary,
                                unfocusedTextColor = TextPrimary,
                                focusedBorderColor = CyberGold,
                                unfocusedBorderColor = CardSurfaceBorder
                            ),
                            shape = RoundedCornerShape(8.dp)
                        )
                    }
                }
            }

            // Status messages
            AnimatedVisibility(visible = statusMsg != null) {
                // Hidden while statusMsg is null. The Elvis fallback only covers the exit
                // animation, which can run after the value is cleared.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Spacer(Modifier.height(18.dp))
                    Text(
                        text = statusMsg ?: "",
                        color = if (isLoading) BrightLilac else TextSecondary,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }

            // Версия
            if (remoteVersion != null) {
                Spacer(Modifier.height(16.dp))
                // Shown only when remoteVersion was set by the startup check. A missing apkUrl
                // falls back to a fixed relative path. Relative paths get the server base
                // prefixed, while values starting with "http" are opened as given.
                Surface(
                    onClick = {
                        val apkUrl = remoteVersion?.apkUrl ?: "/downloads/UC_SHIELD_v1.6.2.apk"
                        val fullUrl = if (apkUrl.startsWith("http")) apkUrl else "https://api.app-server.example$apkUrl"
                        try {
                            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(fullUrl))
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context
                            // is not an Activity.
                            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            // Any failure to start the viewer, such as no app handling the
                            // address, only produces a toast.
                            Toast.makeText(context, "Не удалось открыть браузер для загрузки", Toast.LENGTH_SHORT).show()
                        }
                    },
                    color = CyberGold.copy(alpha = 0.15f),
                    border = BorderStroke(1.dp, CyberGold.copy(alpha = 0.5f)),
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Text(
                            text = "🔄 Доступно обновление до v${remoteVersion?.appVersion} — Обновить",
                            color = CyberGold,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }

    // Support bottom sheets
    if (showSupportMenu) {
        // Opening the chat sets its own flag without clearing this one, so either sheet can be
        // dismissed on its own.
        SupportMenuSheet(
            onDismiss = { showSupportMenu = false },
            onOpenChat = {
                showSupportChat = true
            }
        )
    }

    if (showSupportChat) {
        // Drawn after the menu sheet, so when both flags are true the chat sheet is composed last.
        SupportChatSheet(
            onDismiss = { showSupportChat = false }
        )
    }
}

/** Restores the session saved on the server for this device; on success the screen is left. */
private suspend fun autoLogin(context: Context, onAuthSuccess: () -> Unit) {
    // A failed restore is ignored and the user simply stays on the login screen. onSuccess here is
    // the standard Result extension.
    SyncRepository.tryRestoreSession(context).onSuccess { onAuthSuccess() }
}

/**
 * Starts the Telegram login: auth/init (with the referral code, if any) gives a session state and
 * the bot link; the link is opened and the state handed to setSession, which starts the polling.
 */
private suspend fun startAuthFlow(
    context: Context,
    referralCode: String,
    setSession: (String?) -> Unit,
    setStatus: (String?) -> Unit,
    setLoading: (Boolean) -> Unit
) {
    try {
        // toLongOrNull turns an empty or non-numeric code into null, so no referral is sent. For
        // example, "" becomes null and "4821" becomes 4821.
        val res = SyncRepository.authInit(referralCode.toLongOrNull())
        val state = res.state
        val tgUrl = res.tgUrl
        // If any of the three checks fails, loading stops and the session is never set, so polling
        // does not start.
        if (res.status != "ok" || state.isNullOrEmpty() || tgUrl.isNullOrEmpty()) {
            setLoading(false)
            setStatus("Не удалось получить ссылку входа")
            return
        }
        setStatus("Подтвердите вход в Telegram-боте...")
        try {
            // A failure to open Telegram only shows a toast; the session is still set below, so
            // polling goes ahead anyway.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(tgUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            Toast.makeText(context, "Не удалось открыть Telegram", Toast.LENGTH_SHORT).show()
        }
        // Setting the session last means polling begins only after the bot link has been handed to
        // the system.
        setSession(state)
    } catch (e: Exception) {
        // Any exception from the init request or its handling clears loading and shows the
        // sanitized message as the status.
        setLoading(false)
        setStatus(SyncRepository.sanitizeErrorMessage(e))
    }
}

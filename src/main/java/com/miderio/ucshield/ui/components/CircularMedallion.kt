/*
 * Draws the main circular VPN status button, whose look follows the given TunnelStatus. One
 * infinite transition drives two floats, a scale and an alpha, that pulse the glow layer.
 * Exhaustive whens on the status pick the ring gradient, the glow colour, the label text and the
 * label colour. Layers are drawn in order inside one outer Box: the glow, a backing used only in
 * light theme, the ring holding the logo and its dimming overlay, then the status pill on top. A
 * tap anywhere in the outer box goes straight to onClick.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.R
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.BrightLilac
import com.miderio.ucshield.ui.theme.CyberGold
import com.miderio.ucshield.ui.theme.DarkGold
import com.miderio.ucshield.ui.theme.DeepVioletGlow
import com.miderio.ucshield.ui.theme.ErrorRed
import com.miderio.ucshield.ui.theme.LightGold
import com.miderio.ucshield.ui.theme.MoonRoyalPurple
import com.miderio.ucshield.ui.theme.NeonPurple
import com.miderio.ucshield.ui.theme.ObsidianBlack
import com.miderio.ucshield.ui.theme.SuccessGreen

/**
 * Главная круглая кнопка статуса VPN-соединения.
 *
 * Логотип берётся из R.drawable.uc_logo.
 *
 * Цвет подсветки и текстовой надписи внутри — зависит от статуса туннеля.
 */
@Composable
fun CircularMedallion(
    status: TunnelStatus,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    baseSize: Dp = 190.dp
) {
    // Both animateFloat calls share this transition and the same 1400 ms tween, so they run in
    // phase. With Reverse, one full out-and-back cycle takes 2800 ms. Because the start and end
    // values depend on status, a status change gives new bounds on recomposition.
    val infiniteTransition = rememberInfiniteTransition(label = "MedallionPulse")

    // Пульсация масштаба и свечения
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 1.0f,
        targetValue = if (status == TunnelStatus.CONNECTED || status == TunnelStatus.CONNECTING) 1.15f else 1.02f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "PulseScale"
    )

    // Alpha falls while the scale rises, so the glow is faintest when it is largest. For CONNECTED
    // it goes from 0.60 at scale 1.0 to 0.15 at scale 1.15. Every other status uses the dimmer
    // range 0.20 to 0.05.
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = if (status == TunnelStatus.CONNECTED) 0.60f else 0.20f,
        targetValue = if (status == TunnelStatus.CONNECTED) 0.15f else 0.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "PulseAlpha"
    )

    // Текущий градиент рамки и оттенок внешнего свечения — в зависимости от статуса
    val targetRingBrush = when (status) {
        // A sweep gradient joins its last colour to its first at the start angle. Each list here
        // begins and ends with the same colour, so the ring shows no hard seam.
        TunnelStatus.CONNECTED -> Brush.sweepGradient(listOf(CyberGold, NeonPurple, LightGold, BrightLilac, CyberGold))
        TunnelStatus.CONNECTING -> Brush.sweepGradient(listOf(NeonPurple, CyberGold, DeepVioletGlow, NeonPurple))
        TunnelStatus.ERROR -> Brush.sweepGradient(listOf(ErrorRed, CyberGold, ErrorRed))
        TunnelStatus.DISCONNECTED -> Brush.sweepGradient(listOf(DarkGold, DeepVioletGlow, CyberGold, DarkGold))
    }

    // Only the hue is chosen here; the glow layer replaces its alpha with pulseAlpha every frame.
    val targetGlowColor = when (status) {
        TunnelStatus.CONNECTED -> NeonPurple
        TunnelStatus.CONNECTING -> BrightLilac
        TunnelStatus.ERROR -> ErrorRed
        TunnelStatus.DISCONNECTED -> DeepVioletGlow
    }

    // The outer box is 240 dp at the default baseSize. Scaling changes drawing, not layout, so for
    // CONNECTED the 230 dp glow grows to 264.5 dp and draws past this box. indication = null
    // removes the press ripple. The remembered interaction source stays the same across
    // recompositions.
    Box(
        modifier = modifier
            .size(baseSize + 50.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // --- Слой 1: пульсирующее свечение под контейнером ---
        Box(
            modifier = Modifier
                .size(baseSize + 40.dp)
                .scale(pulseScale)
                .clip(CircleShape)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            targetGlowColor.copy(alpha = pulseAlpha),
                            Color.Transparent
                        )
                    )
                )
        )

        // В светлой теме под кольцом рисуется лёгкая подложка, чтобы медальон
        // визуально отделялся от светлого фона экрана.
        if (!AppTheme.colors.isDark) {
            // At the default size this backing is 214 dp, larger than the 190 dp ring and smaller
            // than the 230 dp unscaled glow, so it shows as a band around the ring.
            Box(
                modifier = Modifier
                    .size(baseSize + 24.dp)
                    .clip(CircleShape)
                    .background(MoonRoyalPurple.copy(alpha = 0.16f))
            )
        }

        // --- Слой 2: рамка-кольцо (цвет зависит от статуса) и внутреннее золотое кольцо ---
        Box(
            modifier = Modifier
                .size(baseSize)
                .clip(CircleShape)
                .border(width = 4.dp, brush = targetRingBrush, shape = CircleShape)
                .padding(6.dp)
                .clip(CircleShape)
                .border(2.dp, CyberGold.copy(alpha = 0.5f), CircleShape)
        ) {
            // --- Слой 3: логотип UnderCover SHIELD ---
            // Растягивается на весь контейнер (ContentScale.Crop) и обрезается по кругу.
            Image(
                painter = painterResource(id = R.drawable.uc_logo),
                contentDescription = "UnderCover SHIELD",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )

            // Затемнение логотипа, пока туннель отключён
            if (status == TunnelStatus.DISCONNECTED) {
                // This overlay fills the area inside the 6 dp padding. The clip after that padding
                // makes it circular, like the logo. It is shown only for DISCONNECTED.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(ObsidianBlack.copy(alpha = 0.45f))
                )
            }
        }

        // --- Слой 4: нижняя плашка статуса поверх логотипа ---
        val statusText = when (status) {
            // The labels are fixed Russian strings: "PROTECTED", "CONNECTING...", "ERROR" and
            // "CONNECT".
            TunnelStatus.CONNECTED -> "ЗАЩИЩЕНО"
            TunnelStatus.CONNECTING -> "ПОДКЛЮЧЕНИЕ..."
            TunnelStatus.ERROR -> "ОШИБКА"
            TunnelStatus.DISCONNECTED -> "ПОДКЛЮЧИТЬ"
        }
        // The same colour is used for both the pill border and the label text.
        val statusColor = when (status) {
            TunnelStatus.CONNECTED -> SuccessGreen
            TunnelStatus.CONNECTING -> NeonPurple
            TunnelStatus.ERROR -> ErrorRed
            TunnelStatus.DISCONNECTED -> CyberGold
        }
        // The pill is aligned to the bottom of the 240 dp outer box and raised 6 dp. Its bottom
        // edge therefore sits 19 dp below the ring's bottom at the default size, and how far it
        // reaches up over the ring depends on the text height plus the 12 dp of vertical padding.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .offset(y = (-6).dp)
                .clip(CircleShape)
                .background(ObsidianBlack.copy(alpha = 0.92f))
                .border(1.5.dp, statusColor, CircleShape)
                .padding(horizontal = 16.dp, vertical = 6.dp)
        ) {
            // The 1.2 sp letter spacing widens the 11 sp bold capitals, and the 16 dp horizontal
            // padding around them sets the width of the pill.
            Text(
                text = statusText,
                color = statusColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.2.sp
            )
        }
    }
}

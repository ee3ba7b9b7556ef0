/*
 * Paints a background decoration into a DrawScope: a faint staggered grid of bold text rotated -30
 * degrees about the center, then a soft violet radial glow above the center. The text tint depends
 * on the theme flag, and all sizes are converted from dp with the scope's density, so the pattern
 * scales with the screen.
 */
package com.miderio.ucshield.ui.screens

import android.graphics.Color as AndroidColor
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp
import kotlin.math.hypot

internal class WatermarkLayer(private val isDarkTheme: Boolean) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope): Unit {
            // 1. Рисуем диагональные повторяющиеся надписи (по всему фону)
            val paint = Paint().apply {
                color = if (isDarkTheme) {
                    AndroidColor.argb(13, 255, 255, 255) // 5% белый
                } else {
                    AndroidColor.argb(20, 91, 33, 182) // 8% фиолетовый
                }
                textSize = with(drawScope) { 12.5.dp.toPx() }
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
                letterSpacing = 0.08f
            }
            // step is the vertical gap between rows and textStep the horizontal gap between copies
            // in a row (210 dp); at density 2 they are 170 px and 420 px.
            val step = with(drawScope) { 85.dp.toPx() }
            val textStep = with(drawScope) { (180f.dp + 30f.dp).toPx() }
            val width = drawScope.size.width
            val height = drawScope.size.height
            // The diagonal is used as a margin on every side: after rotation the visible corners
            // map outside the width-by-height box, and running from -diag to size+diag keeps the
            // rotated grid covering the whole visible area.
            val diag = hypot(width, height)

            drawScope.drawContext.canvas.nativeCanvas.apply {
                // save and restore limit the rotation to the text pass, so the glow below is drawn
                // unrotated.
                save()
                // Поворачиваем холст сразу для всех повторяющихся надписей (-30 градусов)
                rotate(-30f, width / 2f, height / 2f)
                
                var startY = -diag
                val endX = width + diag
                val endY = height + diag
                
                // Заполняем холст сеткой (шахматный порядок)
                var rowIdx = 0
                // Odd rows start half a textStep further right to stagger the grid; with textStep
                // 420 px, row 1 starts 210 px past row 0.
                while (startY <= endY) {
                    var startX = -diag
                    
                    // Смещаем четные строки для плотной упаковки
                    if (rowIdx % 2 == 1) startX += textStep / 2f
                    
                    while (startX <= endX) {
                        drawText("TG: @example_bot", startX, startY, paint)
                        startX += textStep
                    }
                    startY += step
                    rowIdx++
                }
                restore()
            }

            // 2. Рассеянное радиальное фиолетовое свечение (лёгкий "sparkle")
            val sparkleBrush = Brush.radialGradient(
                colors = listOf(
                    Color(0xFF8B5CF6).copy(alpha = 0.07f), // 7% фиолетовый (#8B5CF6) в центре
                    Color(0xFF8B5CF6).copy(alpha = 0.02f),
                    Color.Transparent
                ),
                center = drawScope.center.copy(y = height * 0.35f),
                radius = width * 0.55f
            )
            // The circle uses the gradient's radius and center, so the glow fades to transparent
            // exactly at its edge.
            drawScope.drawCircle(
                brush = sparkleBrush,
                radius = width * 0.55f,
                center = drawScope.center.copy(y = height * 0.35f)
            )
    }
}

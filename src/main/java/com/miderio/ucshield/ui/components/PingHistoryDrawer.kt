/*
 * Draws the ping history as one polyline on a DrawScope. Each sample's index sets its x position,
 * and its latency sets its height on a 0–250 ms scale.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

private class PingHistoryDrawer(
    private val pingHistory: SnapshotStateList<Long>
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // An empty history draws nothing, so the path never lacks a start point.
        if (pingHistory.isEmpty()) return
        with(canvas) {
            val w = size.width
            val h = size.height
            // Points spread evenly over the width. For example, 5 samples on 400 px give a stepX
            // of 100.
            val stepX = if (pingHistory.size > 1) w / (pingHistory.size - 1) else w
            val path = Path()
            // Failed probes (negative) are drawn at the 250 ms ceiling
            pingHistory.forEachIndexed { index, ping ->
                val value = if (ping < 0) 250f else ping.toFloat().coerceAtMost(250f)
                val x = index * stepX
                // Canvas y grows downward, so higher latency plots higher: 50 ms on a 200 px
                // height gives y = 160.
                val y = h - ((value / 250f) * h)
                // The first sample starts the path, and each later one adds a line segment.
                if (index == 0) {
                    path.moveTo(x, y)
                } else {
                    path.lineTo(x, y)
                }
            }
            drawPath(
                path = path,
                color = Color(0xFFA78BFA),
                style = Stroke(
                    width = 2.5.dp.toPx(),
                    cap = StrokeCap.Round
                )
            )
        }
    }
}

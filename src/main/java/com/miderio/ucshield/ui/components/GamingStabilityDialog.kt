/*
 * Runs a timed connection stability test in a modal dialog and shows live and final metrics for
 * ping, jitter, packet loss and stalls. The single composable moves through three states: SETUP
 * lets the user pick a duration, RUNNING runs a probe loop inside a LaunchedEffect, and FINISHED
 * adds a verdict banner. The loop calls pingResult() off the main thread about every half second
 * and writes into remembered state. The chart, metric boxes and verdict read that same state, so
 * each probe triggers a recomposition. MetricBox is the shared tile used for the four metric
 * readouts.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.ErrorRed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * 🎮 ТЕСТ СТАБИЛЬНОСТИ СОЕДИНЕНИЯ (детектор микро-фризов и сильной потери пакетов)
 */
@Composable
fun GamingStabilityDialog(
    onDismiss: () -> Unit
) {
    // The holder is kept as its own value so the holder itself can be handed to SetDurationAction.
    // The default of 3 minutes matches the initial totalTime of 180 seconds.
    val selectedDurationState = remember { mutableStateOf(3) }
    var selectedDuration by selectedDurationState // минуты: 1, 2, 3, 5
    // The state flows SETUP to RUNNING to FINISHED. StartTestAction gets the whole holder rather
    // than a value. Within this file, only the effect below sets FINISHED.
    val testStateHolder = remember { mutableStateOf(GameTestState.SETUP) }
    var testState by testStateHolder
    
    // Метрики в реальном времени
    var totalTime by remember { mutableStateOf(180) } // в секундах
    // Seconds since the run started, capped at totalTime. The timer text and progress bar are both
    // derived from it.
    var elapsedTime by remember { mutableStateOf(0) }
    
    // Set to -1 after a failed probe and to the measured value after a successful one.
    var currentPing by remember { mutableStateOf(0L) }
    var avgPing by remember { mutableStateOf(0L) }
    var maxPing by remember { mutableStateOf(0L) }
    var jitter by remember { mutableStateOf(0L) }
    // Percentage from 0 to 100 of failed probes out of all probes in the current run.
    var packetLoss by remember { mutableStateOf(0.0) }
    var freezeCount by remember { mutableStateOf(0) } // количество провалов от 2 сек
    // Derived from the count of consecutive failed probes at a fixed 0.5 s each, not from measured
    // wall-clock time.
    var maxFreezeDuration by remember { mutableStateOf(0.0) } // в секундах
    // Chart history of at most 40 entries, where -1 marks a failed probe. Because it is a snapshot
    // state list, each add or remove makes the Canvas redraw.
    var pings = remember { mutableStateListOf<Long>() }

    // Запуск замера при переходе в состояние RUNNING
    LaunchedEffect(testState) {
        // The effect is keyed on testState, so it restarts on every change. It only does work for
        // RUNNING. When it sets FINISHED at the end, the effect restarts and finds nothing to do.
        // The resets below make a second run start from zero instead of mixing in old values.
        if (testState == GameTestState.RUNNING) {
            // Minutes are converted to seconds, for example 3 becomes 180 and 5 becomes 300.
            totalTime = selectedDuration * 60
            elapsedTime = 0
            pings.clear()
            avgPing = 0L
            maxPing = 0L
            jitter = 0L
            packetLoss = 0.0
            freezeCount = 0
            maxFreezeDuration = 0.0
            
            // Только успешные пинги, для среднего и джиттера
            val validPings = ArrayList<Long>()
            // Length of the current streak of failed probes, counted at 500 ms per failure. It
            // returns to 0 on any successful probe.
            var consecutiveFrozenMs = 0L
            // failedPingsCount and totalPings feed the loss percentage. totalPings counts both
            // outcomes.
            var failedPingsCount = 0
            var totalPings = 0
            
            // Wall-clock start time. Both the loop limit and elapsedTime are measured from it.
            val startTime = System.currentTimeMillis()
            val timeLimitMs = totalTime * 1000L
            
            // Each round lasts the probe's own duration plus the 500 ms delay. If probes return
            // instantly, a 1-minute run makes about 120 rounds, and slower probes make fewer. The
            // loop also stops when the coroutine is cancelled, for example when the dialog leaves
            // composition.
            while (isActive && System.currentTimeMillis() - startTime < timeLimitMs) {
                // Рассчитываем прошедшее время
                elapsedTime = ((System.currentTimeMillis() - startTime) / 1000).toInt().coerceAtMost(totalTime)
                
                // Замеряем пинг в фоновом потоке
                val ping = withContext(Dispatchers.IO) {
                    // Runs on Dispatchers.IO so a blocking probe does not stall the UI. A negative
                    // result is treated as a failed probe. State writes after this call run back
                    // in the effect's own context.
                    pingResult()
                }
                
                // Incremented before the loss calculation, so the division below never sees a zero
                // denominator.
                totalPings++
                if (ping >= 0) {
                    // Only successful probes enter validPings, so failures do not pull the average
                    // or the jitter toward -1.
                    currentPing = ping
                    validPings.add(ping)
                    
                    // maxPing only grows during a run. It goes back to 0 only at the start of the
                    // next run.
                    if (ping > maxPing) maxPing = ping
                    
                    // Храним только свежие 40 точек для графика
                    pings.add(ping)
                    // Drops the oldest point so the chart shows a sliding window of the last 40
                    // probes.
                    if (pings.size > 40) {
                        pings.removeAt(0)
                    }
                    
                    // A successful probe ends any stall streak. The next failure starts counting
                    // again from 500 ms.
                    consecutiveFrozenMs = 0L
                } else {
                    // Counts toward the loss percentage whether or not the failure is part of a
                    // stall.
                    failedPingsCount++
                    currentPing = -1L
                    // Adds a fixed 500 ms per failure whatever the probe actually took, so stall
                    // length is measured in probe rounds.
                    consecutiveFrozenMs += 500L // добавляем 500 мс холостого цикла
                    
                    // Если подряд 4 и более потерянных пинга (т.е. от 2 секунд лага), фиксируем Micro-freeze!
                    val freezeSeconds = consecutiveFrozenMs / 1000.0
                    // Trace of five failures in a row: 500, 1000, 1500, then 2000, which counts
                    // one stall and sets the maximum to 2.0 s. The fifth failure reaches 2500 and
                    // raises the maximum to 2.5 s without counting a new stall.
                    if (consecutiveFrozenMs >= 4 * 500L) {
                        // Exact equality makes the count go up once per streak, at the moment the
                        // streak first reaches 2 seconds.
                        if (consecutiveFrozenMs == 4 * 500L) {
                            freezeCount++ // Начало нового фриза
                        }
                        // Keeps the longest stall seen in this run, in seconds.
                        if (freezeSeconds > maxFreezeDuration) {
                            maxFreezeDuration = freezeSeconds
                        }
                    }
                    
                    // Помечаем пики потерь в истории графика (-1)
                    pings.add(-1L)
                    // The -1 marker uses the same 40-point cap as successful samples, so failures
                    // also push old points out of the chart.
                    if (pings.size > 40) pings.removeAt(0)
                }
                
                // Пересчет средних и джиттера
                if (validPings.isNotEmpty()) {
                    // Mean of every successful probe in the run, not only the 40 shown in the
                    // chart, truncated toward zero by toLong.
                    avgPing = validPings.average().toLong()
                    // At least two samples are needed for a difference. With only one, jitter
                    // stays at the 0 set during the reset.
                    if (validPings.size > 1) {
                        var sumDiff = 0L
                        for (i in 1 until validPings.size) {
                            // Mean absolute difference between consecutive successful probes. For
                            // 40, 60 and 50 ms the differences are 20 and 10, so the jitter is 30
                            // / 2 = 15 ms. Failed probes in between are skipped, not treated as
                            // gaps.
                            sumDiff += abs(validPings[i] - validPings[i - 1])
                        }
                        jitter = sumDiff / (validPings.size - 1)
                    }
                }
                
                // For example, 3 failures out of 120 probes gives 2.5 %, which the Loss tile shows
                // in red because it is above 2.0.
                packetLoss = failedPingsCount.toDouble() / totalPings * 100.0
                
                // Пауза между замерами
                delay(500L)
            }
            
            // Forces the timer to 00:00 and the bar to full, because the last elapsedTime computed
            // inside the loop can lag behind. These lines are skipped if the coroutine is
            // cancelled during the delay or the probe.
            elapsedTime = totalTime
            testState = GameTestState.FINISHED
        }
    }

    // Derived flags used by the dismiss rules and by the header and verdict sections below.
    val isRunning = testState == GameTestState.RUNNING
    val isFinished = testState == GameTestState.FINISHED

    // While running, all three ways to close are blocked: the dismiss callback is guarded and
    // back-press and outside-click dismissal are turned off. usePlatformDefaultWidth is false so
    // the 94 % width below takes effect.
    Dialog(
        onDismissRequest = { if (!isRunning) onDismiss() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnBackPress = !isRunning,
            dismissOnClickOutside = !isRunning
        )
    ) {
        // The card border is violet, with its shade and alpha chosen by the theme's isDark flag.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.94f)
                .padding(vertical = 24.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(AppTheme.colors.surface)
                .border(1.5.dp, if (AppTheme.colors.isDark) Color(0xFF8B5CF6).copy(alpha = 0.6f) else Color(0xFF6D28D9).copy(alpha = 0.4f), RoundedCornerShape(24.dp))
                .padding(20.dp)
        ) {
            // Vertical scrolling keeps the buttons and verdict reachable when the content is
            // taller than the screen.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Заголовок
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The title uses lightGold on dark themes and primary on light ones, the same
                    // pair the running timer uses.
                    Text(
                        text = "🎮 Тест стабильности для игр",
                        color = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold
                    )
                    
                    // The close button is hidden during RUNNING, matching the blocked dismiss
                    // paths on the Dialog. It shows in both SETUP and FINISHED.
                    if (!isRunning) {
                        Box(
                            modifier = Modifier
                                .size(30.dp)
                                .clip(CircleShape)
                                .background(AppTheme.colors.background)
                                .clickable(onClick = GamingDialogDismissAction(onDismiss)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "✕",
                                color = AppTheme.colors.textSecondary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
                
                Spacer(modifier = Modifier.height(14.dp))
                
                // ШАГ 1: ВЫБОР ДЛИТЕЛЬНОСТИ ТЕСТА
                if (testState == GameTestState.SETUP) {
                    // This block renders only in SETUP. Every other state goes to the live
                    // statistics branch.
                    Text(
                        text = "Выберите длительность проверки соединения:",
                        color = AppTheme.colors.textSecondary,
                        fontSize = 13.sp,
                        modifier = Modifier.fillMaxWidth()
                    )
                    
                    Spacer(modifier = Modifier.height(12.dp))
                    
                    // Пресеты выбора длительности
                    val options = listOf(1, 2, 3, 5)
                    // Four equal-weight tiles, one for each value in options. Picking one writes
                    // straight into selectedDurationState.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        options.forEach { min ->
                            val isSelected = selectedDuration == min
                            // The selected tile gets a filled violet background and a lighter
                            // border. The others use the theme background and border.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(if (isSelected) (if (AppTheme.colors.isDark) Color(0xFF7C3AED) else Color(0xFF6D28D9)) else AppTheme.colors.background)
                                    .border(1.dp, if (isSelected) Color(0xFFA78BFA) else AppTheme.colors.surfaceBorder, RoundedCornerShape(10.dp))
                                    .clickable(onClick = SetDurationAction(min, selectedDurationState))
                                    .padding(vertical = 10.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // Only 1 and 3 get special labels. 2 and 5 fall through to the
                                // generic "$min мин" form.
                                Text(
                                    text = when (min) {
                                        1 -> "1 мин"
                                        3 -> "3 мин (Матч)"
                                        else -> "$min мин"
                                    },
                                    color = if (isSelected) Color.White else AppTheme.colors.textPrimary,
                                    fontSize = 11.sp,
                                    fontWeight = if (isSelected) FontWeight.ExtraBold else FontWeight.Medium,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    // Предупреждение для игрока (тест нельзя прервать)
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(ErrorRed.copy(alpha = 0.12f))
                            .border(1.dp, ErrorRed.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                            .padding(12.dp)
                    ) {
                        // The interpolated minutes follow the current selection, so the warning
                        // updates when another tile is tapped.
                        Text(
                            text = "⚠️ Внимание: тест будет идти выбранное время ($selectedDuration мин), каждые 0.5 сек проверяя туннель на микро-фризы, скачки пинга и потери пакетов. После старта тест НЕЛЬЗЯ будет отменить или закрыть до его завершения!",
                            color = ErrorRed,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 17.sp
                        )
                    }
                    
                    Spacer(modifier = Modifier.height(20.dp))
                    
                    // Кнопки "Отмена" и "Начать тест"
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The cancel button only appears in SETUP. Its handler is built from
                        // onDismiss.
                        OutlinedButton(
                            onClick = GamingDialogCancelAction(onDismiss),
                            modifier = Modifier.weight(1f).height(46.dp),
                            shape = RoundedCornerShape(12.dp),
                            content = ComposableSingletonsGamingStabilityDialogKt.cancelLabel
                        )
                        
                        // The handler gets testStateHolder itself, so it can change testState
                        // outside this composable's scope.
                        Button(
                            onClick = StartTestAction(testStateHolder),
                            modifier = Modifier.weight(1.5f).height(46.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (AppTheme.colors.isDark) Color(0xFF7C3AED) else Color(0xFF6D28D9),
                                contentColor = Color.White
                            ),
                            content = ComposableSingletonsGamingStabilityDialogKt.startTestLabel
                        )
                    }
                } else {
                    // ШАГ 2: ПРОХОЖДЕНИЕ ТЕСТА И РЕАЛТАЙМ СТАТИСТИКА
                    
                    // Оставшееся время
                    val remainingTime = (totalTime - elapsedTime).coerceAtLeast(0)
                    // Worked example: 125 s remaining gives 2 minutes and 5 seconds, formatted as
                    // "02:05".
                    val mins = remainingTime / 60
                    val secs = remainingTime % 60
                    val timeStr = String.format("%02d:%02d", mins, secs)
                    
                    // The totalTime check guards the division. The result goes from 0 to 1 because
                    // elapsedTime is capped at totalTime.
                    val timerProgress = if (totalTime > 0) (elapsedTime.toFloat() / totalTime.toFloat()) else 0f
                    
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The header text and color switch between the running and finished
                        // wording and color.
                        Text(
                            text = if (isRunning) "Идёт замер туннеля..." else "Тест завершён!",
                            color = if (isRunning) AppTheme.colors.textPrimary else Color(0xFF10B981),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        
                        // The countdown turns green together with the status text once the run is
                        // no longer RUNNING.
                        Text(
                            text = timeStr,
                            color = if (isRunning) (if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary) else Color(0xFF10B981),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                    }
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // Прогресс бар
                    LinearProgressIndicator(
                        progress = { timerProgress },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(6.dp)
                            .clip(RoundedCornerShape(3.dp)),
                        color = if (AppTheme.colors.isDark) Color(0xFF8B5CF6) else Color(0xFF6D28D9),
                        trackColor = AppTheme.colors.background
                    )
                    
                    Spacer(modifier = Modifier.height(14.dp))
                    
                    // Мини-график пингов в реальном времени
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(90.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(AppTheme.colors.background)
                            .border(1.dp, AppTheme.colors.surfaceBorder, RoundedCornerShape(12.dp))
                            .padding(8.dp)
                    ) {
                        // Redraws from the pings list on every change. Height is scaled to the
                        // largest successful value currently in the window.
                        Canvas(modifier = Modifier.fillMaxSize()) {
                            val width = size.width
                            val height = size.height
                            
                            // Макс. значение для масштабирования высоты графика
                            val validPings = pings.filter { it >= 0 }
                            // The largest successful ping in the window, with 60 when there is
                            // none and a floor of 30. For example, a maximum of 200 ms on a
                            // 100-pixel canvas gives a scale of 0.5 pixels per ms.
                            val maxLocalPing = (validPings.maxOrNull() ?: 60L).coerceAtLeast(30L)
                            val scaleFactor = height / maxLocalPing.toFloat()
                            
                            // Рисуем красную линию 150 мс для оценки
                            val thresholdY = height - (150L * scaleFactor)
                            // Drawn only when 150 ms fits inside the scale, meaning the window
                            // maximum is at least 150. With a maximum of 200 on 100 px the line
                            // sits at y = 25.
                            if (thresholdY >= 0) {
                                drawLine(
                                    color = ErrorRed.copy(alpha = 0.4f),
                                    start = Offset(0f, thresholdY),
                                    end = Offset(width, thresholdY),
                                    strokeWidth = 2f,
                                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 4f), 0f)
                                )
                            }
                            
                            // Having at least 1 avoids dividing by zero when the list has one
                            // point. In that case the loop below draws nothing.
                            val denominator = (pings.size - 1).coerceAtLeast(1)
                            
                            // Рисуем линию истории пингов
                            for (i in 0 until pings.size - 1) {
                                // Each step draws the segment from point i to point i+1. The last
                                // point gets no dot of its own.
                                val d1 = pings[i]
                                val d2 = pings[i + 1]
                                
                                // Points are spread evenly across the width. With 40 points there
                                // are 39 gaps, each width / 39 wide.
                                val x1 = i * (width / denominator)
                                val x2 = (i + 1) * (width / denominator)
                                
                                // Compose's y axis grows downward, so larger pings sit higher. A
                                // failure is pinned to the bottom edge.
                                val y1 = if (d1 < 0) height else height - (d1 * scaleFactor) // потеря рисуется в самом низу
                                val y2 = if (d2 < 0) height else height - (d2 * scaleFactor)
                                
                                // Рисуем точку пика внизу (красная отметка тайм-аута)
                                if (d1 < 0) {
                                    // A failed starting point gets a red dot near the bottom and a
                                    // faint full-height bar. No line is drawn from it, which
                                    // leaves a visible break.
                                    drawCircle(
                                        color = ErrorRed,
                                        radius = 3f,
                                        center = Offset(x1, height - 4f)
                                    )
                                    drawRect(
                                        color = ErrorRed.copy(alpha = 0.4f),
                                        topLeft = Offset(x1 - 1f, 0f),
                                        size = androidx.compose.ui.geometry.Size(2f, height - 4f)
                                    )
                                } else {
                                    // Color is chosen from the segment's starting value: above 200
                                    // ms red, above 100 ms amber, otherwise green.
                                    val lineColor = when {
                                        d1 > 200 -> ErrorRed
                                        d1 > 100 -> Color(0xFFF59E0B)
                                        else -> Color(0xFF10B981)
                                    }
                                    // A segment from a successful point to a failed one still
                                    // draws, ending at the bottom edge.
                                    drawLine(
                                        color = lineColor,
                                        start = Offset(x1, y1),
                                        end = Offset(x2, y2),
                                        strokeWidth = 2.5f,
                                        cap = StrokeCap.Round
                                    )
                                    // The dot marks the segment's start point in the same color as
                                    // the line.
                                    drawCircle(
                                        color = lineColor,
                                        radius = 3f,
                                        center = Offset(x1, y1)
                                    )
                                }
                            }
                        }
                    }
                    
                    Spacer(modifier = Modifier.height(14.dp))
                    
                    // Сетка результатов
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Средний / Макс Пинг
                        MetricBox(
                            modifier = Modifier.weight(1f),
                            title = "Пинг (Ср / Макс)",
                            value = "$avgPing / $maxPing мс",
                            color = when {
                                // Color follows the average only, not the maximum: above 150 ms
                                // red, above 80 ms amber, otherwise green.
                                avgPing > 150L -> ErrorRed
                                avgPing > 80L -> Color(0xFFF59E0B)
                                else -> Color(0xFF10B981)
                            }
                        )
                        
                        // Джиттер
                        MetricBox(
                            modifier = Modifier.weight(1f),
                            title = "Джиттер",
                            value = "$jitter мс",
                            color = when {
                                // Jitter thresholds: above 40 ms red, above 20 ms amber.
                                jitter > 40L -> ErrorRed
                                jitter > 20L -> Color(0xFFF59E0B)
                                else -> Color(0xFF10B981)
                            }
                        )
                    }
                    
                    Spacer(modifier = Modifier.height(8.dp))
                    
                    // The loss tile turns red above 2.0 %. The stall tile turns red as soon as one
                    // stall of 2 seconds or more has been counted.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Потери пакетов
                        MetricBox(
                            modifier = Modifier.weight(1f),
                            title = "Потери (Loss)",
                            value = String.format("%.1f%%", packetLoss),
                            color = if (packetLoss > 2.0) ErrorRed else Color(0xFF10B981)
                        )
                        
                        // Микро-фризы
                        MetricBox(
                            modifier = Modifier.weight(1f),
                            title = "Зависания (>2 сек)",
                            value = "$freezeCount раз (${String.format("%.1f", maxFreezeDuration)}с)",
                            color = if (freezeCount > 0) ErrorRed else Color(0xFF10B981)
                        )
                    }
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    // ── ИТОГОВЫЙ ВЕРДИКТ (ТОЛЬКО ПО ЗАВЕРШЕНИЮ) ──
                    if (isFinished) {
                        // Excellent needs no stalls, loss of at most 1.0 % and an average below
                        // 120 ms. Warning covers every other case without stalls. Any stall makes
                        // the result red, whatever the loss and ping are.
                        val isExcellent = freezeCount == 0 && packetLoss <= 1.0 && avgPing < 120L
                        val isWarning = freezeCount == 0 && !isExcellent
                        val resultColor = when {
                            isExcellent -> Color(0xFF10B981)
                            isWarning -> Color(0xFFF59E0B)
                            else -> ErrorRed
                        }
                        
                        // The red text repeats the longest stall in seconds with one decimal, the
                        // same value shown in the stall tile.
                        val resultText = when {
                            isExcellent -> "🟢 ИДЕАЛЬНО ДЛЯ ИГР! Соединение стабильно, можно смело идти в бой!"
                            isWarning -> "🟡 ЕСТЬ СКАЧКИ ПИНГА. Возможны редкие микро-лаги."
                            else -> "🔴 ОБНАРУЖЕНЫ ЗАВИСАНИЯ (${String.format("%.1f", maxFreezeDuration)} сек)! Рекомендуем сменить сервер перед боем."
                        }
                        
                        // Итоговый баннер
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(resultColor.copy(alpha = 0.15f))
                                .border(1.dp, resultColor, RoundedCornerShape(12.dp))
                                .padding(12.dp)
                        ) {
                            // The banner's background, border and text all come from resultColor,
                            // so they always agree.
                            Text(
                                text = resultText,
                                color = resultColor,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                        
                        Spacer(modifier = Modifier.height(16.dp))
                        
                        // Кнопка ЗАКРЫТЬ ИТОГИ
                        Button(
                            onClick = GamingDialogCloseResultsAction(onDismiss),
                            modifier = Modifier.fillMaxWidth().height(46.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (AppTheme.colors.isDark) Color(0xFF7C3AED) else Color(0xFF6D28D9),
                                contentColor = Color.White
                            ),
                            content = ComposableSingletonsGamingStabilityDialogKt.closeResultsLabel
                        )
                    }
                }
            }
        }
    }
}

/**
 * Metric tile that shows a small grey title above a bold value in the caller's color. The caller's
 * modifier goes first in the chain, so a weight set in a Row applies before the tile's clip,
 * background, border and padding.
 */
@Composable
private fun MetricBox(
    modifier: Modifier = Modifier,
    title: String,
    value: String,
    color: Color
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(AppTheme.colors.background)
            .border(1.dp, AppTheme.colors.surfaceBorder, RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp)
    ) {
        // The title and value are stacked with a 2 dp gap.
        Column {
            Text(
                text = title,
                color = AppTheme.colors.textSecondary,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(2.dp))
            // Only the value line takes the passed color. The title keeps textSecondary.
            Text(
                text = value,
                color = color,
                fontSize = 13.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}

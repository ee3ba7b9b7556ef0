/*
 * One-line accessors read or assign the value of Compose State and MutableState holders that the
 * dashboard passes in, covering Boolean flags, nullable counts and texts, and tunnel, sync, server
 * and routing data. None of them keeps state of its own: each touches only the holder it receives,
 * so callers own the holders and choose which one goes where. Writers are internal, so other code
 * in the module can change dashboard state, while most readers are private to this file. Reads
 * made through these helpers during composition subscribe the caller to that holder, and writes
 * schedule recomposition of those readers.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.miderio.ucshield.data.DeviceLimitErrorResponse
import com.miderio.ucshield.data.ServerItem
import com.miderio.ucshield.data.SyncResponse
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.ServerPingResult
import com.miderio.ucshield.tunnel.TrafficStats
import com.miderio.ucshield.tunnel.TunnelStatus

// Small helpers that read and write the Compose state values used by the dashboard.

private fun readFlag6(state: MutableState<Boolean>): Boolean = state.value

/**
 * Assigning value goes through the Compose snapshot system, so composables that read this holder
 * are recomposed. Whether assigning an equal value counts as a change depends on the mutation
 * policy the holder was created with.
 */
internal fun writeFlag7(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun writeFlag10(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Reading value inside a composable records the holder as a dependency of that scope. Read outside
 * composition, it just returns the current snapshot value with no subscription.
 */
private fun readFlag9(state: MutableState<Boolean>): Boolean = state.value

private fun readFlag12(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag13(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFlag15(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag16(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFlag18(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag19(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFlag21(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag22(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFlag24(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag25(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFlag27(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag28(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFlag30(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag31(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFlag33(state: MutableState<Boolean>): Boolean = state.value

/**
 * Each writer replaces the whole value without looking at the previous one, so a caller that
 * toggles a flag has to read it first and pass the negation.
 */
internal fun writeFlag34(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readCount36(state: MutableState<Int?>): Int? = state.value

private fun readCount39(state: MutableState<Int?>): Int? = state.value

private fun readText42(state: MutableState<String?>): String? = state.value

internal fun readFlag46(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag47(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readFlag53(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFlag54(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readSyncResponse(state: State<SyncResponse?>): SyncResponse? = state.value

internal fun readTunnelStatus(state: State<TunnelStatus>): TunnelStatus = state.value

private fun readTrafficStats(state: State<TrafficStats>): TrafficStats = state.value

internal fun readText3(state: State<String>): String = state.value

private fun readPingResults(state: State<Map<String, ServerPingResult>>): Map<String, ServerPingResult> = state.value

private fun writeCount37(state: MutableState<Int?>, value: Int?) { state.value = value }

private fun writeCount40(state: MutableState<Int?>, value: Int?) { state.value = value }

internal fun writeText43(state: MutableState<String?>, value: String?) { state.value = value }

private fun readDeviceLimitError(state: State<DeviceLimitErrorResponse?>): DeviceLimitErrorResponse? = state.value

private fun readText48(state: State<String>): String = state.value

private fun readServerItem(state: State<ServerItem?>): ServerItem? = state.value

private fun readRoutingMode(state: State<RoutingMode>): RoutingMode = state.value

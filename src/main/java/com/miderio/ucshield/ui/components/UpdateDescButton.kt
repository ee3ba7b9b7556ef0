/*
 * Renders a gold save button that sends one server's edited description through
 * handleServerAction, then closes editing by clearing the server-to-edit state.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminServerDetail
import kotlinx.coroutines.CoroutineScope

/**
 * The click hands the shared loading, server list and overview states to handleServerAction so it
 * can update them, along with the server id, action "update_desc" and the trimmed text, so "  Main
 * node " is sent as "Main node". serverToEditDesc is cleared as soon as that call returns, not
 * after any work it may start in scope has finished.
 */
internal class UpdateDescButton(private val srv: AdminServerDetail, private val editDescValue: MutableState<String>, private val scope: CoroutineScope, private val context: Context, private val isLoadingServers: MutableState<Boolean>, private val serversList: MutableState<List<AdminServerDetail>>, private val isLoadingOverview: MutableState<Boolean>, private val overviewData: MutableState<AdminOverviewResponse?>, private val serverToEditDesc: MutableState<AdminServerDetail?>) { @Composable operator fun invoke() { Button(onClick = { handleServerAction(scope, context, isLoadingServers, serversList, isLoadingOverview, overviewData, srv.serverId, "update_desc", editDescValue.value.trim()); serverToEditDesc.value = null }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFD700), contentColor = Color.Black), content = ComposableSingletonsAdminPanelSheetKt.saveLabel) } }

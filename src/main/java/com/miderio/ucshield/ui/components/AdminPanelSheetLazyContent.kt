/*
 * Builds the admin panel's lazy list from shared Compose states: a header row and a tab bar come
 * first, then the rows for whichever tab currentTab holds. The users tab stacks overview stats,
 * server status, a user search bar, results and an action panel for selectedUser. The servers tab
 * shows an add-server card followed by one row per server. The tickets tab shows either one
 * ticket's conversation with a reply row, or the ticket list filtered by status, depending on
 * whether selectedTicketUser is set. The same MutableState objects are passed down to the row
 * composables, so a row that writes one of them changes what the next run of invoke emits.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminServerDetail
import com.miderio.ucshield.data.AdminTicketItem
import com.miderio.ucshield.data.AdminUserCard
import com.miderio.ucshield.data.SupportMessageItem
import kotlinx.coroutines.CoroutineScope

/**
 * Implements Function1<LazyListScope, Unit>, so an instance can be passed wherever LazyColumn
 * content is expected. It keeps no values of its own between calls; it holds only references to
 * the states and the image picker launcher it was given.
 */
internal class AdminPanelSheetLazyContent(
    private val currentTab: MutableState<AdminPanelTab>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val isLoadingOverview: MutableState<Boolean>,
    private val overviewData: MutableState<AdminOverviewResponse?>,
    private val isLoadingServers: MutableState<Boolean>,
    private val serversList: MutableState<List<AdminServerDetail>>,
    private val isLoadingTickets: MutableState<Boolean>,
    private val ticketsList: MutableState<List<AdminTicketItem>>,
    private val searchQuery: MutableState<String>,
    private val isSearching: MutableState<Boolean>,
    private val selectedUser: MutableState<AdminUserCard?>,
    private val isExecutingAction: MutableState<Boolean>,
    private val balanceInput: MutableState<String>,
    private val daysInput: MutableState<String>,
    private val msgInput: MutableState<String>,
    private val newHost: MutableState<String>,
    private val newSshPort: MutableState<String>,
    private val newSshUser: MutableState<String>,
    private val newSshPass: MutableState<String>,
    private val newAwgPort: MutableState<String>,
    private val newName: MutableState<String>,
    private val newDesc: MutableState<String>,
    private val showAddServerDialog: MutableState<Boolean>,
    private val editDescValue: MutableState<String>,
    private val serverToEditDesc: MutableState<AdminServerDetail?>,
    private val serverToDelete: MutableState<AdminServerDetail?>,
    private val selectedTicketUser: MutableState<AdminTicketItem?>,
    private val isLoadingMessages: MutableState<Boolean>,
    private val ticketMessages: MutableState<List<SupportMessageItem>>,
    private val adminFullscreenImageUrl: MutableState<String?>,
    private val adminSelectedImageUri: MutableState<Uri?>,
    private val adminImagePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val ticketReplyInput: MutableState<String>,
    private val isSendingReply: MutableState<Boolean>,
    private val currentAdminTicketFilter: MutableState<String>
) : Function1<LazyListScope, Unit> {
    // The branch is chosen from currentTab.value at the moment this runs, so a tab switch only
    // changes the emitted rows when the content lambda is invoked again.
    override fun invoke(
        lazyColumn: LazyListScope
    ) {
        // ═══ HEADER (shared across all admin tabs) ═══
        lazyColumn.item(
            key = null,
            contentType = null,
            content = { AdminPanelSheetHeaderItem(
                    currentTab,
                    scope,
                    context,
                    isLoadingOverview,
                    overviewData,
                    isLoadingServers,
                    serversList,
                    isLoadingTickets,
                    ticketsList
                ) }
        )

        // ═══ TAB BAR ═══
        lazyColumn.item(
            key = null,
            contentType = null,
            content = { AdminPanelSheetTabItem(
                    currentTab,
                    scope,
                    context,
                    isLoadingServers,
                    serversList,
                    isLoadingTickets,
                    ticketsList
                ) }
        )

        // ═══════════════════════════════════════════
        // USERS TAB
        // ═══════════════════════════════════════════
        if (currentTab.value == AdminPanelTab.USERS) {

            // Platform Overview
            lazyColumn.item(
                key = null,
                contentType = null,
                content = { AdminOverviewStatsItem(
                        overviewData,
                        isLoadingOverview
                    )(this) }
            )

            // Users Stats
            lazyColumn.item(
                key = null,
                contentType = null,
                content = { ServersStatusItem(overviewData) }
            )

            // Search Bar
            lazyColumn.item(
                key = null,
                contentType = null,
                content = { AdminPanelSheetUserSearchItem(
                        searchQuery,
                        scope,
                        context,
                        isSearching,
                        selectedUser
                    ) }
            )

            // Search Results
            lazyColumn.item(
                key = null,
                contentType = null,
                content = { RecentUsersSection(
                        overviewData,
                        selectedUser,
                        searchQuery,
                        scope,
                        context,
                        isSearching
                    )(this) }
            )

            // User Deep Action Interface
            lazyColumn.item(
                key = null,
                contentType = null,
                content = { AdminPanelSheetUserActionsItem(
                        selectedUser,
                        context,
                        scope,
                        isExecutingAction,
                        isLoadingOverview,
                        overviewData,
                        balanceInput,
                        daysInput,
                        msgInput
                    ) }
            )

        } else if (currentTab.value == AdminPanelTab.SERVERS) {

            // Add Server Card
            lazyColumn.item(
                key = null,
                contentType = null,
                content = { AddServerButtonItem(
                        newHost,
                        newSshPort,
                        newSshUser,
                        newSshPass,
                        newAwgPort,
                        newName,
                        newDesc,
                        showAddServerDialog
                    ) }
            )

            // Servers List
            if (isLoadingServers.value && serversList.value.isEmpty()) {
                // The spinner appears only while loading and the list is still empty. A reload
                // with servers already present falls through to the list branch below, so the old
                // rows stay visible.
                lazyColumn.item(
                    key = null,
                    contentType = null,
                    content = ComposableSingletonsAdminPanelSheetKt.serversLoading
                )
            } else if (serversList.value.isEmpty()) {
                // Reached only when loading has finished and the list is empty.
                lazyColumn.item(
                    key = null,
                    contentType = null,
                    content = ComposableSingletonsAdminPanelSheetKt.noServers
                )
            } else {
                // Captures the list once, so the count given to items and the list each row
                // indexes into are the same object, even if serversList is replaced later.
                val serverList = serversList.value
                // Keys are null, so row identity is by position. The content type comes from the
                // same snapshot. Each index gets a fresh AdminServerItemContent, which is then
                // called with the item scope and index. It receives the mutable server and
                // overview states as well as the snapshot.
                lazyColumn.items(
                    serverList.size,
                    null,
                    AdminServerItemContentType(AdminServerItemNoContentType, serverList),
                    { index -> AdminServerItemContent(
                            serverList,
                            scope,
                            context,
                            isLoadingServers,
                            serversList,
                            isLoadingOverview,
                            overviewData,
                            editDescValue,
                            serverToEditDesc,
                            serverToDelete
                        )(this, index) }
                )
            }

        } else if (currentTab.value == AdminPanelTab.TICKETS) {

            // Read once into a local so the null check smart-casts, and the header receives a
            // non-null ticket even if the state changes afterwards.
            val selectedUserItem = selectedTicketUser.value
            if (selectedUserItem != null) {
                // The header receives both the captured ticket and the selectedTicketUser holder,
                // along with the ticket list states.
                lazyColumn.item(
                    key = null,
                    contentType = null,
                    content = { AdminTicketConversationHeaderItem(
                            selectedUserItem,
                            selectedTicketUser,
                            scope,
                            context,
                            isLoadingTickets,
                            ticketsList
                        ) }
                )

                // While messages load, the spinner replaces the whole message list, including any
                // messages loaded earlier.
                if (isLoadingMessages.value) {
                    lazyColumn.item(
                        key = null,
                        contentType = null,
                        content = ComposableSingletonsAdminPanelSheetKt.messagesLoading
                    )
                } else if (ticketMessages.value.isEmpty()) {
                    lazyColumn.item(
                        key = null,
                        contentType = null,
                        content = ComposableSingletonsAdminPanelSheetKt.noMessages
                    )
                } else {
                    // Same snapshot pattern as the server list, so the size and the indexed list
                    // always match.
                    val messageList = ticketMessages.value
                    // Each message row only gets the snapshot and adminFullscreenImageUrl, so that
                    // state is the only one it can change.
                    lazyColumn.items(
                        messageList.size,
                        null,
                        AdminListItemContentType(AdminListItemNoContentType, messageList),
                        { index -> AdminPanelSheetMessageContent(
                                messageList,
                                adminFullscreenImageUrl
                            )(this, index) }
                    )
                }

                // The attachment preview appears only after an image has been chosen. The reply
                // row below is shown either way.
                if (adminSelectedImageUri.value != null) {
                    lazyColumn.item(
                        key = null,
                        contentType = null,
                        content = { ImageAttachmentRow(
                                adminSelectedImageUri
                            ) }
                    )
                }

                // The reply row is always the last item of a conversation, after the messages and
                // any attachment preview. It gets the picker, the inputs and the ticket and
                // message states together.
                lazyColumn.item(
                    key = null,
                    contentType = null,
                    content = { AdminReplyRow(
                            adminImagePicker,
                            ticketReplyInput,
                            scope,
                            selectedTicketUser,
                            adminSelectedImageUri,
                            context,
                            isSendingReply,
                            ticketMessages,
                            isLoadingTickets,
                            ticketsList
                        ) }
                )

            } else {
                // Counts come from the full list, not the filtered one, so both filter options
                // show totals. Any status other than exactly "open" counts as closed. For statuses
                // open, closed and pending, this gives open 1 and closed 2.
                val openCount = ticketsList.value.count {
                    it.status == "open"
                }
                // This is the exact complement of the open count, so the two counts always add up
                // to the list size.
                val closedCount = ticketsList.value.count {
                    it.status != "open"
                }
                // Comparing two booleans keeps the "open" tickets when the filter is "open", and
                // every other ticket for any other filter value. With the example above and the
                // filter set to "closed", the closed and pending tickets remain.
                val filteredTickets = ticketsList.value.filter {
                    (currentAdminTicketFilter.value == "open") ==
                            (it.status == "open")
                }

                // The list header is emitted before the loading check, so it stays visible while
                // tickets load.
                lazyColumn.item(
                    key = null,
                    contentType = null,
                    content = { AdminTicketsHeaderItem(isLoadingTickets, ticketsList, context, scope) }
                )

                // Receives the precomputed totals rather than the list, so the filter row shows
                // the same counts the list split produced.
                lazyColumn.item(
                    key = null,
                    contentType = null,
                    content = { AdminPanelSheetTicketFilterItem(
                            currentAdminTicketFilter,
                            openCount,
                            closedCount
                        ) }
                )

                // Unlike the servers tab, loading hides the ticket list even when tickets are
                // already present.
                if (isLoadingTickets.value) {
                    lazyColumn.item(
                        key = null,
                        contentType = null,
                        content = ComposableSingletonsAdminPanelSheetKt.ticketsLoading
                    )
                } else if (filteredTickets.isEmpty()) {
                    // Shown when the current filter leaves nothing, even if the other filter has
                    // tickets. For example, this happens when every ticket is open but the filter
                    // is "closed".
                    lazyColumn.item(
                        key = null,
                        contentType = null,
                        content = ComposableSingletonsAdminPanelSheetKt.noTickets
                    )
                } else {
                    // Both the count and the indexing use filteredTickets, so indices line up with
                    // the visible rows. Each row gets selectedTicketUser; once it holds a ticket,
                    // the next run takes the conversation branch above.
                    lazyColumn.items(
                        filteredTickets.size,
                        null,
                        AdminListItemContentType(AdminListItemNoContentType, filteredTickets),
                        { index -> AdminPanelSheetTicketContent(
                                filteredTickets,
                                scope,
                                selectedTicketUser,
                                isLoadingMessages,
                                ticketMessages
                            )(this, index) }
                    )
                }
            }
        }
    }
}

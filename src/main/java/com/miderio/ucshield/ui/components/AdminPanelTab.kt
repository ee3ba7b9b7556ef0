package com.miderio.ucshield.ui.components

/**
 * The admin panel's three tabs.
 */
internal enum class AdminPanelTab { USERS, SERVERS, TICKETS }

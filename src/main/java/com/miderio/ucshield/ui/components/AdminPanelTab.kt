package com.miderio.ucshield.ui.components

/**
 * Private, so it is visible only within this file.
 */
private enum class AdminPanelTab { USERS, SERVERS, TICKETS }

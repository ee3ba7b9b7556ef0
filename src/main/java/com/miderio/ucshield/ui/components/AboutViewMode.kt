/*
 * Selects between two about-screen contents: app information or update details.
 */
package com.miderio.ucshield.ui.components

enum class AboutViewMode { ABOUT_APP, UPDATE_DETAILS }

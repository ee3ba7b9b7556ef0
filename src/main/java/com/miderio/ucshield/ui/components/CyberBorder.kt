package com.miderio.ucshield.ui.components

import androidx.compose.ui.graphics.Color

/**
 * The thin gold edge of the admin panel's cards.
 */
internal val CyberBorder = Color(0xFFFFD700).copy(alpha = 0.35f)

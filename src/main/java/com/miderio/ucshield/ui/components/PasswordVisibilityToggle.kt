/*
 * Draws an icon button that flips a shared boolean saying whether a password is shown.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

/**
 * Each click negates the current value, and the 14 sp text shows one glyph when true and another
 * when false.
 */
internal class PasswordVisibilityToggle(private val showPassword: MutableState<Boolean>) { @Composable operator fun invoke() { IconButton(onClick = { showPassword.value = !showPassword.value }) { Text(text = if (showPassword.value) "\uD83D\uDC41" else "\uD83D\uDD12", fontSize = 14.sp) } } }

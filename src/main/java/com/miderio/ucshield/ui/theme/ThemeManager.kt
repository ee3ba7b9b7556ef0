/*
 * Keeps the theme mode and a user font scale as StateFlows seeded from SharedPreferences. Each
 * setter updates its flow first, so collectors react at once. It then persists the value with
 * apply(), which writes asynchronously.
 */
package com.miderio.ucshield.ui.theme

import android.content.Context
import android.content.SharedPreferences
import com.miderio.ucshield.UcApplication
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.ranges.coerceIn

/**
 * Singleton global theme & preferences manager backed by SharedPreferences.
 */
object ThemeManager {
    private const val PREFS_NAME = "uc_theme_prefs"
    private const val KEY_IS_DARK = "is_dark_theme"
    private const val KEY_USER_FONT_SCALE = "user_font_scale"

    private val prefs: SharedPreferences by lazy {
        UcApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Reading prefs here forces the lazy delegate during object initialization, so
     * UcApplication.appContext must be set before ThemeManager is first used. A missing key
     * defaults to dark.
     */
    private val _isDarkTheme = MutableStateFlow(prefs.getBoolean(KEY_IS_DARK, true))
    val isDarkTheme: StateFlow<Boolean> = _isDarkTheme.asStateFlow()

    /**
     * Stored values are clamped on read as well, so a stored 2.0 loads as 1.30.
     */
    private val _userFontScale = MutableStateFlow(
        prefs.getFloat(KEY_USER_FONT_SCALE, 1.0f).coerceIn(0.85f, 1.30f)
    )
    val userFontScale: StateFlow<Float> = _userFontScale.asStateFlow()

    fun toggleTheme() {
        setDarkTheme(!_isDarkTheme.value)
    }

    fun setDarkTheme(isDark: Boolean) {
        _isDarkTheme.value = isDark
        prefs.edit().putBoolean(KEY_IS_DARK, isDark).apply()
    }

    fun setUserFontScale(scale: Float) {
        val clamped = scale.coerceIn(0.85f, 1.30f)
        _userFontScale.value = clamped
        prefs.edit().putFloat(KEY_USER_FONT_SCALE, clamped).apply()
    }

    fun resetUserFontScale() {
        setUserFontScale(1.0f)
    }
}
